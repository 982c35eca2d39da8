package app.datasource;

/** Base of the app's data sources: ExoPlayer's transfer-listener bookkeeping. */
public abstract class BaseDataSource extends com.google.android.exoplayer2.upstream.BaseDataSource implements DataSource {

    protected BaseDataSource(boolean isNetwork) {
        super(isNetwork);
    }
}
