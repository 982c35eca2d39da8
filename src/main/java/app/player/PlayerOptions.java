package app.player;

import android.app.Activity;
import android.content.Context;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import de.zenrotec.dreamplayer.exo.ui.SubtitleView;

/**
 * Settings a player is built with: decoding, buffering, subtitles, audio output, screen size and the
 * views it draws on (held weakly). The player screen and the floating window fill them from the
 * preferences; what a caller leaves unset keeps its default.
 */
public final class PlayerOptions {
    // Buffering and decoding
    /** Buffer before playback starts, in ms ("settings_buffer"). */
    public int bufferMs = 1000;
    /** libVLC's skip-loop-filter level. */
    public int deblocking;
    public boolean frameSkip;
    public boolean audioStretch;
    /** libVLC audio resampler index, -1 for its default. */
    public int resampler = -1;
    public boolean deinterlacing;
    /** "auto", "x" (off) or a libVLC deinterlace mode name. */
    public String deinterlaceMode = "x";
    /** OpenGL video output: -1 automatic, 0 off, 1 on. */
    public int glMode = -1;
    /** MPEG-2 in hardware. */
    public boolean m2hw;
    /** Hardware decoding: 0 automatic, 1 full, 2 decoding only, 3 off. */
    public int hardwareMode;
    /** Software decoding only. */
    public boolean exoSoftware;
    public boolean forceSoftware;
    /** ExoPlayer's extension (FFmpeg) audio decoders are preferred. */
    public boolean ffmpegAudio;
    /** Tunneled video playback (ExoPlayer). */
    public boolean tunneled;
    public boolean lowDelay;
    public boolean lowLatency;
    public boolean dropLateFrames;
    /** Network caching level: 0 low (300 ms), 1 normal (1500 ms), 2 high (the buffer setting). */
    public int networkCaching = 2;
    /** Playback speed preset: 0 slow (0.5x) .. 2 normal (1x) .. 4 fast (2x). */
    public int speed = 2;
    /** Extra libVLC options, or null. */
    public ArrayList<String> customArgs;
    /** Stretching of the picture by the player ("advanced stretching"). */
    public boolean advanced;
    public boolean retryEnabled;
    public boolean reconnect;
    public boolean autoPlay;

    // Player choice and casting
    public boolean useExoPlayer;
    /** The stream goes to a cast device instead of the screen. */
    public boolean castActive;
    public String title;

    // Subtitles
    /** Colour as a decimal RGB number ("16777215" = white). */
    public String subtitleColor = "16777215";
    /** Text size in sp, as text. */
    public String subtitleSize = "16";
    public boolean subtitleBold;
    public boolean subtitleBackground;

    // Audio
    public boolean audioPassthrough;
    /** Audio output: 0 AudioTrack, 1 OpenSL ES. */
    public int audioDevice;

    public boolean loggingActive;

    // Screen and window
    public int screenWidth;
    public int screenHeight;
    public int displayWidth;
    public int displayHeight;
    public int portraitWidth;
    public int heightPx;
    /** Size of the floating window the video plays in, 0 for full screen. */
    public int width;
    public int height;
    public boolean invisible;
    public boolean stretchToFit;

    // Views and surfaces
    public WeakReference<Surface> surfaceExo;
    public WeakReference<Surface> surfaceVlc;
    public WeakReference<SurfaceView> surfaceView;
    public WeakReference<SurfaceView> surfaceViewVlc;
    public WeakReference<SubtitleView> subtitleExo;
    public WeakReference<SurfaceView> subtitlesSurface;
    /** A view laid over the video to hide it. */
    public WeakReference<View> coverView;
    public WeakReference<Activity> activityRef;
    public WeakReference<Context> contextRef;
    public WeakReference<SurfaceHolder> holderRef;
    public WeakReference<TextureView> textureRef;

    public static <T> T get(WeakReference<T> ref) {
        return ref != null ? ref.get() : null;
    }

    public SurfaceView getSurfaceView() {
        return get(surfaceView);
    }

    /** The other player's surface, hidden while this one draws. */
    public SurfaceView getSecondaryView() {
        return get(surfaceViewVlc);
    }

    public SubtitleView getSubtitleView() {
        return get(subtitleExo);
    }

    public View getCoverView() {
        return get(coverView);
    }
}
