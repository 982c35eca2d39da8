/*
 * Wraps ExoPlayer's DefaultHttpDataSource so that each open first copies every header in the
 * RequestProperties snapshot onto the request, then lets the parent open the connection.
 */
package app.datasource;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.HttpDataSource;

import java.util.Map;

/**
 * ExoPlayer's HTTP data source that also sends the headers put into requestProperties (the stream's
 * Authorization header) with every request it opens.
 */
public final class DefaultHttpDataSource extends com.google.android.exoplayer2.upstream.DefaultHttpDataSource implements DataSource {
    public final app.datasource.RequestProperties requestProperties;

    public DefaultHttpDataSource(String userAgent, int connectTimeoutMillis, int readTimeoutMillis,
                                 boolean allowCrossProtocolRedirects, @Nullable app.datasource.RequestProperties defaultRequestProperties) {
        // The parent gets no default properties; headers reach it only through open.
        super(userAgent, connectTimeoutMillis, readTimeoutMillis, allowCrossProtocolRedirects, null);
        // A null argument becomes an empty set, so open then adds no headers.
        this.requestProperties = defaultRequestProperties != null ? defaultRequestProperties : new app.datasource.RequestProperties();
    }

    @Override
    public long open(DataSpec dataSpec) throws HttpDataSource.HttpDataSourceException {
        // Reading the snapshot means a header changed while this loop runs does not affect this
        // request.
        for (Map.Entry<String, String> header : requestProperties.getSnapshot().entrySet()) {
            setRequestProperty(header.getKey(), header.getValue());
        }
        return super.open(dataSpec);
    }
}
