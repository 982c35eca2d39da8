package exo.mediaplayer;

import android.net.Uri;

import app.datasource.BaseHttpDataSourceFactory;
import mediaplayer.BaseMediaPlayer;

/** HTTP data source factory of one stream: its address (with the credentials it carries) and the player loading it. */
public class LoadRequest extends BaseHttpDataSourceFactory {
    public final BaseMediaPlayer player;
    public final Uri uri;

    public LoadRequest(BaseMediaPlayer player, Uri uri) {
        this.player = player;
        this.uri = uri;
    }
}
