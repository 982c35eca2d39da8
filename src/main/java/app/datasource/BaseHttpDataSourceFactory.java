/*
 * Builds the HTTP data source for a stream request. The concrete instance is itself the
 * LoadRequest, so the factory reads the stream URI and player context straight from it. Any user
 * info in the URI becomes a Basic Authorization header, added to the new source's request
 * properties while their lock is held.
 */
package app.datasource;

import android.net.Uri;
import android.util.Base64;

import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.util.Util;

import exo.mediaplayer.LoadRequest;

import java.util.HashMap;

public abstract class BaseHttpDataSourceFactory implements DataSource.Factory {

    public BaseHttpDataSourceFactory() {
        new HashMap<>();
    }

    /**
     * Creates a {@link DefaultHttpDataSource} instance.
     */
    @Override
    public final DataSource createDataSource() {
        String authorizationHeader = null;

        // Any subclass that is not a LoadRequest fails here with a ClassCastException.
        LoadRequest loadRequest = (LoadRequest) this;
        Uri streamUri = loadRequest.uri;

        if (streamUri != null) {
            // if we have an user/password, then send it as an auth header
            if (streamUri.getUserInfo() != null) {
                // For user info "user:pass" the header value becomes "Basic dXNlcjpwYXNz".
                authorizationHeader = "Basic " + Base64.encodeToString(streamUri.getUserInfo().getBytes(), Base64.NO_WRAP).trim();
            }
        }

        DefaultHttpDataSource dataSource = new DefaultHttpDataSource(
                Util.getUserAgent(loadRequest.player.contextReference.get(), "Exoplayer"),
                8000,
                8000,
                true,
                new RequestProperties());
        if (authorizationHeader != null) {
            Assertions.checkNotNull("Authorization");
            Assertions.checkNotNull(authorizationHeader);
            RequestProperties requestProperties = dataSource.requestProperties;
            // Holding the lock makes the snapshot reset and the put one step for other threads
            // that use the same properties.
            synchronized (requestProperties) {
                requestProperties.requestPropertiesSnapshot = null;
                requestProperties.requestProperties.put("Authorization", authorizationHeader);
            }
        }
        return dataSource;
    }
}
