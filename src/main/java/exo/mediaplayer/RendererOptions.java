package exo.mediaplayer;

import android.content.Context;

import com.google.android.exoplayer2.DefaultRenderersFactory;

/** ExoPlayer's renderers factory of one player; the player's options choose extension mode and codec selector. */
public final class RendererOptions extends DefaultRenderersFactory {
    public final ExoMediaPlayer player;

    public RendererOptions(Context context, ExoMediaPlayer player) {
        super(context);
        this.player = player;
        player.logDebug("Renderers: default factory");
    }
}
