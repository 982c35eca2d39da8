package exo.mediaplayer;

import android.net.Uri;

/** Data sources for the playlist and segments of an HLS stream; credentials come from the player's URL. */
public final class HlsDataSourceFactory extends LoadRequest {
    public HlsDataSourceFactory(ExoMediaPlayer player) {
        super(player, player.getCurrentUrl() != null ? Uri.parse(player.getCurrentUrl()) : null);
    }
}
