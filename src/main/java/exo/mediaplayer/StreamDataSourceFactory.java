package exo.mediaplayer;

import android.net.Uri;

/** Data sources for a progressive stream (MPEG-TS from the receiver, a recording over HTTP). */
public final class StreamDataSourceFactory extends LoadRequest {
    public StreamDataSourceFactory(ExoMediaPlayer player, Uri uri) {
        super(player, uri);
    }
}
