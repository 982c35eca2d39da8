package app.datasource;

/** A source of media bytes for ExoPlayer, with a factory that hands out new sources. */
public interface DataSource extends com.google.android.exoplayer2.upstream.DataSource {

    /** Makes data sources for ExoPlayer's media sources. */
    interface Factory extends com.google.android.exoplayer2.upstream.DataSource.Factory {
        @Override
        DataSource createDataSource();
    }
}
