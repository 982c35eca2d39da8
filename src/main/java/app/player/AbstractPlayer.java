package app.player;

import android.content.Context;
import android.view.SurfaceView;
import android.view.View;

import java.util.ArrayList;

/**
 * A playback engine (ExoPlayer or libVLC): what the player screen and the floating window ask of it.
 * Positions and durations are in seconds unless a name says otherwise.
 */
public abstract class AbstractPlayer {

    public abstract void initPlayer(Context context, PlayerOptions playerOptions, PlayerCallback playerCallback);

    /** Starts the current URL from the beginning. */
    public abstract void startStream();

    /** Prepares the current URL again (a retry). */
    public abstract void restartPlayback();

    public abstract void stopMedia();

    /** Releases the engine; only a full release frees it for good. */
    public abstract void releaseMedia(boolean full);

    /** Drops the engine after a full release. */
    public abstract void removeReferences();

    public abstract void pause();

    public abstract void resume();

    public abstract boolean isPlaying();

    public abstract boolean isEnded();

    /** A recording (a file) is loaded, not a live service. */
    public abstract boolean isMediaLoaded();

    public abstract long getDuration();

    /** Position as a fraction of the duration. */
    public abstract float getProgress();

    public abstract int getCurrentPositionSeconds();

    public abstract long getStartPosition();

    /** The stored position of the loaded recording, in the engine's unit. */
    public abstract float getSavedPosition();

    public abstract void seekTo(int seconds);

    public abstract void skipSeconds(int seekSeconds, boolean seekForward, long moviePosition);

    /** Seeks to percentage (0..1) of the duration, or of currentPlayerSeconds while the duration is unknown. */
    public abstract void setMoviePosition(long currentPlayerSeconds, float percentage);

    public abstract boolean canSeek();

    public abstract boolean canSeekBack();

    public abstract ArrayList<AudioTrackInfo> getAudioTracks();

    public abstract ArrayList<AudioTrackInfo> getSubtitleTracks();

    public abstract boolean setAudioTrack(int track);

    public abstract boolean setSubtitleTrack(int track);

    public abstract Integer getAudioTrackIndex();

    public abstract Integer getSubtitleTrackIndex();

    public abstract int getCurrentAudioTrackIndex();

    public abstract int getCurrentSubtitleTrackIndex();

    public abstract String getCurrentAudioTrackName();

    /** Output volume in percent (above 100 amplifies). */
    public abstract void setVolume(int vol);

    public abstract boolean setMuted(boolean muted);

    public abstract void setBufferingMs(long bufferingMs);

    /** Buffer before playback starts, in ms. */
    public abstract int getVideoBufferSize();

    /** The engine's output volume in percent. */
    public abstract int getVolumePercent();

    public abstract SurfaceView getVideoView();

    public abstract View getSubtitleView();

    public abstract int getVideoWidth();

    public abstract int getVideoHeight();

    /** Display aspect ratio of the video, 0 while unknown. */
    public abstract double getAspectRatio();

    /** Lets the video fill the surface, cropping what does not fit. */
    public abstract void fitVideoToScreen(int screenWidth, int screenHeight);

    /** The video view was laid out at the given size. */
    public abstract void onSurfaceResized(int screenWidth, int screenHeight);

    /** Lays the video view out for the current aspect mode. */
    public abstract void resizeSurfaceFrame();

    public abstract void setVideoVisible(boolean visible);

    public abstract String getDebugInfo();

    public abstract String getPlayerName();

    /** Logs when debug logging is on. */
    public abstract void logDebug(String message);
}
