/*
 * Plays streams with libVLC and turns its events into the player's states and callbacks.
 * initPlayer must run first: it builds LibVLC and the MediaPlayer, registers this object for
 * events and attaches the video surfaces. startStream then either hands the URL to the cast
 * session or plays a new Media locally. onEvent forwards libVLC's events, and onNewVideoLayout
 * stores the picture size and sample aspect for getAspectRatio and the scaling methods.
 * releaseMedia(true) frees the native objects before removeReferences drops them, and every later
 * call then finds vlc null and returns a default.
 */
package app.hwdecoder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.SurfaceView;
import android.view.View;

import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

import app.player.AudioTrackInfo;
import app.player.PlayerCallback;
import app.player.PlayerEvent;
import app.player.PlayerOptions;
import app.tvcast.CastManager;
import mediaplayer.BaseMediaPlayer;
import mediaplayer.PiconLoader;
import mediaplayer.PositionStore;
import shared.base.core.LibVlcOptions;
import shared.base.media.VlcHelper;

/**
 * The libVLC engine: plays on the VLC surface of the options (or hands the stream to the
 * Chromecast while casting), reports libVLC's events to its callback and passes artwork it finds
 * to the picon loader.
 */
public final class VlcPlayer extends BaseMediaPlayer implements MediaPlayer.EventListener, IVLCVout.OnNewVideoLayoutListener {
    public LibVLC libVlc;
    public MediaPlayer vlc;
    public int videoWidth;
    public int videoHeight;
    /**
     * Sample aspect ratio; 1:1 means square pixels, and onNewVideoLayout never stores less than 1.
     */
    public int sarNum = 1;
    public int sarDen = 1;
    /**
     * True while the cast session plays the stream; isPlaying then reports playing, and stopMedia
     * stops the remote media.
     */
    public boolean castStarted;

    public VlcPlayer(PiconLoader piconLoader) {
        super(piconLoader);
    }

    @Override
    public void initPlayer(Context context, PlayerOptions playerOptions, PlayerCallback playerCallback) {
        this.playerOptions = playerOptions;
        // Held weakly, so the player does not keep the context alive.
        this.contextReference = new WeakReference<>(context);
        this.playerCallback = playerCallback;
        released = false;
        stopped = false;
        logDebug("Mediaplayer: initMediaPlayer VLC");
        // Built on the application context, with options derived from the player options.
        libVlc = new LibVLC(context.getApplicationContext(), LibVlcOptions.create(context, playerOptions));
        logDebug("Options: " + VlcHelper.optionsSummary);
        vlc = new MediaPlayer(libVlc);
        vlc.setEventListener(this);
        vlc.setAudioOutput(VlcHelper.getAudioOutput(playerOptions.audioDevice));
        // Passthrough sends the compressed audio to the digital output.
        if (playerOptions.audioPassthrough)
            vlc.setAudioDigitalOutputEnabled(true);
        attachSurfaces();
    }

    /** Draws on the VLC surface (or the given surface) and hides ExoPlayer's. */
    public void attachSurfaces() {
        IVLCVout vout = vlc.getVLCVout();
        SurfaceView view = getVideoView();
        // Surfaces are tried in order: the VLC SurfaceView, then the VLC surface with its holder,
        // then the texture view.
        if (view != null) {
            vout.setVideoView(view);
            view.setVisibility(View.VISIBLE);
            SurfaceView subtitles = PlayerOptions.get(playerOptions.subtitlesSurface);
            if (subtitles != null) {
                // Puts the subtitle surface above the video surface.
                subtitles.setZOrderMediaOverlay(true);
                vout.setSubtitlesView(subtitles);
            }
        } else if (PlayerOptions.get(playerOptions.surfaceVlc) != null) {
            vout.setVideoSurface(playerOptions.surfaceVlc.get(), PlayerOptions.get(playerOptions.holderRef));
        } else if (PlayerOptions.get(playerOptions.textureRef) != null) {
            vout.setVideoView(playerOptions.textureRef.get());
        }
        if (playerOptions.getSurfaceView() != null)
            playerOptions.getSurfaceView().setVisibility(View.GONE);
        if (playerOptions.getSubtitleView() != null)
            playerOptions.getSubtitleView().setVisibility(View.GONE);
        // Registers this object as the layout listener, so libVLC calls onNewVideoLayout when the
        // picture size changes.
        vout.attachViews(this);
        int w = getSurfaceWidth();
        int h = getSurfaceHeight();
        // Before layout the surface can measure 0, and the window size is then left unset.
        if (w > 0 && h > 0)
            vout.setWindowSize(w, h);
    }

    @Override
    public void startStream() {
        String url = getCurrentUrl();
        logDebug("Mediaplayer: create and start stream: " + url);
        // Nothing happens without a URL or before initPlayer has run (or after removeReferences).
        if (url == null || vlc == null)
            return;
        logDebugState(PlayerEvent.PREPARING);
        if (playerOptions.castActive) {
            // The last argument is true when no media is loaded yet; castStarted keeps whether the
            // cast session accepted the URL.
            castStarted = CastManager.getInstance(contextReference.get(), null).loadRemoteMedia(url, title, !isMediaLoaded());
            if (castStarted)
                logDebugState(PlayerEvent.PLAYING);
            // While casting, nothing plays locally.
            return;
        }
        // A leading slash marks a local file path; anything else, such as an http URL, is parsed
        // as a URI.
        Media media = url.startsWith("/") ? new Media(libVlc, url) : new Media(libVlc, Uri.parse(url));
        VlcHelper.applyMediaOptions(media, playerOptions);
        vlc.setMedia(media);
        // The player holds its own reference after setMedia, so the local one is released here.
        media.release();
        // A delay set earlier through setAudioDelay is applied again to each new media.
        if (audioDelay != 0)
            vlc.setAudioDelay(audioDelay);
        vlc.play();
    }

    @Override
    public void restartPlayback() {
        startStream();
    }

    @Override
    public void onEvent(MediaPlayer.Event event) {
        switch (event.type) {
            case MediaPlayer.Event.Opening:
                if (playerCallback != null)
                    playerCallback.opening(getCurrentUrl());
                break;
            case MediaPlayer.Event.Buffering:
                // Only progress below 100 percent counts as buffering; 100 percent changes no
                // state.
                if (event.getBuffering() < 100f)
                    logDebugState(PlayerEvent.BUFFERING);
                break;
            case MediaPlayer.Event.Playing:
                // Playing after a start that was already reported is treated as resuming from
                // pause.
                logDebugState(state.started ? PlayerEvent.PLAYING_AFTER_PAUSE : PlayerEvent.PLAYING);
                if (playerCallback != null)
                    playerCallback.playing();
                // Runs on every Playing event, including each resume.
                loadArtwork();
                break;
            case MediaPlayer.Event.Paused:
                logDebugState(PlayerEvent.PAUSED);
                break;
            case MediaPlayer.Event.Stopped:
                logDebugState(PlayerEvent.STOPPED);
                if (playerCallback != null)
                    playerCallback.stop();
                break;
            case MediaPlayer.Event.EndReached:
                logDebugState(PlayerEvent.END_REACHED);
                break;
            case MediaPlayer.Event.EncounteredError:
                lastError = "VLC: error playing " + getCurrentUrl();
                logError(lastError);
                logDebugState(PlayerEvent.ERROR);
                if (playerCallback != null)
                    playerCallback.error(lastError);
                break;
            case MediaPlayer.Event.TimeChanged:
                if (playerCallback != null)
                    playerCallback.timeChanged(formatTime(event.getTimeChanged()));
                break;
            case MediaPlayer.Event.PositionChanged:
                if (playerCallback != null)
                    playerCallback.positionChanged(event.getPositionChanged());
                break;
            case MediaPlayer.Event.LengthChanged:
                if (playerCallback != null)
                    playerCallback.lengthChanged((int) (event.getLengthChanged() / 1000));
                break;
            case MediaPlayer.Event.MediaChanged:
                if (playerCallback != null)
                    playerCallback.mediaChanged();
                break;
            default:
                break;
        }
    }

    /** "H:MM:SS" of ms. */
    public static String formatTime(long ms) {
        long s = ms / 1000;
        // Hours are not wrapped: 90000000 ms gives "25:00:00".
        return String.format(Locale.ROOT, "%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
    }

    /** Hands the stream's artwork (an IPTV logo) to the picon loader. */
    public void loadArtwork() {
        final Media media = vlc != null ? vlc.getMedia() : null;
        final String artwork = media != null ? media.getMeta(Media.Meta.ArtworkURL) : null;
        // getMedia hands out a new reference, which is released once the artwork URL has been
        // read.
        if (media != null)
            media.release();
        // Only http(s) and file: URLs are fetched; any other artwork is ignored.
        if (piconLoader == null || artwork == null || !(artwork.startsWith("http") || artwork.startsWith("file:")))
            return;
        // The title is captured now, so the picon goes to the stream that was playing when the
        // artwork was found.
        final String name = title;
        // Download and decoding run on their own thread; only the picon update is posted to the
        // main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (InputStream in = new URL(artwork).openStream()) {
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    if (bitmap != null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                piconLoader.updatePicon(name, bitmap);
                            }
                        });
                    }
                } catch (Exception e) {
                    // A failed download or decode is only logged.
                    logDebug("Artwork " + artwork + ": " + e);
                }
            }
        }).start();
    }

    @Override
    public void onNewVideoLayout(IVLCVout vout, int width, int height, int visibleWidth, int visibleHeight, int sarNum, int sarDen) {
        this.videoWidth = width;
        this.videoHeight = height;
        // A zero or negative sample aspect from libVLC is replaced by 1.
        this.sarNum = sarNum > 0 ? sarNum : 1;
        this.sarDen = sarDen > 0 ? sarDen : 1;
        logDebugState(PlayerEvent.SIZE_CHANGED);
        resizeSurfaceFrame();
    }

    @Override
    public void stopMedia() {
        if (castStarted) {
            CastManager.getInstance(contextReference.get(), null).stopRemoteMedia();
            castStarted = false;
        }
        if (vlc != null) {
            // The position is saved only when a loaded media has a key and a known length;
            // libVLC's time in ms is stored.
            if (isMediaLoaded() && mediaKey != null && vlc.getLength() > 0)
                PositionStore.positions.put(mediaKey, (float) vlc.getTime());
            vlc.stop();
            if (isMediaLoaded())
                clearLoadedMedia();
        }
        stopped = true;
    }

    @Override
    public void releaseMedia(boolean full) {
        // Without full nothing is released; views are detached before the native player and LibVLC
        // are freed.
        if (full && vlc != null) {
            logDebug("Mediaplayer: releaseMedia");
            vlc.setEventListener(null);
            if (vlc.getVLCVout().areViewsAttached())
                vlc.getVLCVout().detachViews();
            vlc.release();
            libVlc.release();
        }
    }

    @Override
    public void removeReferences() {
        // Call this only after releaseMedia(true); the native objects must not be used afterwards.
        vlc = null;
        libVlc = null;
    }

    @Override
    public void pause() {
        if (vlc != null)
            vlc.pause();
    }

    @Override
    public void resume() {
        if (vlc != null)
            vlc.play();
    }

    @Override
    public boolean isPlaying() {
        // Casting counts as playing even without a local player.
        return castStarted || vlc != null && vlc.isPlaying();
    }

    @Override
    public boolean isEnded() {
        return vlc != null && vlc.getPlayerState() == Media.State.Ended;
    }

    @Override
    public boolean isMediaLoaded() {
        return mediaLoaded;
    }

    @Override
    public long getDuration() {
        // The length in ms becomes seconds; an unknown length (0 or negative) gives 0.
        return vlc != null && vlc.getLength() > 0 ? vlc.getLength() / 1000 : 0;
    }

    @Override
    public float getProgress() {
        // libVLC's position is a fraction from 0 to 1 of the length.
        return vlc != null ? vlc.getPosition() : 0;
    }

    @Override
    public int getCurrentPositionSeconds() {
        return vlc != null ? (int) (vlc.getTime() / 1000) : 0;
    }

    @Override
    public long getStartPosition() {
        return 0;
    }

    /** The stored position of the loaded recording as a fraction (0..1) of its length. */
    @Override
    public float getSavedPosition() {
        float ms = getMoviePosition();
        long length = getDuration() > 0 ? getDuration() : durationSeconds;
        // The saved ms are compared with the length in ms: 1800000 ms of a 3600 s recording gives
        // 0.5, and a position at or past the end gives 0. When the player's length is unknown,
        // durationSeconds is used instead.
        return ms > 0 && length > 0 && ms < length * 1000f ? ms / (length * 1000f) : 0;
    }

    @Override
    public void seekTo(int seconds) {
        if (vlc != null)
            vlc.setTime(seconds * 1000L);
        logDebugState(PlayerEvent.MOVIEPOSITION_SET);
    }

    @Override
    public void skipSeconds(int seekSeconds, boolean seekForward, long moviePosition) {
        // New time is the current time plus seekSeconds, clamped at 0: at 5 s, a step of -10 lands
        // on 0.
        if (vlc != null)
            vlc.setTime(Math.max(0, vlc.getTime() + seekSeconds * 1000L));
        logDebugState(PlayerEvent.MOVIEPOSITION_SET);
    }

    @Override
    public void setMoviePosition(long currentPlayerSeconds, float percentage) {
        if (vlc == null)
            return;
        // With a known length the fraction is passed on as is; otherwise it is turned into a time,
        // e.g. 600 s at 0.25 sets 150000 ms.
        if (vlc.getLength() > 0)
            vlc.setPosition(percentage);
        else
            vlc.setTime((long) (currentPlayerSeconds * percentage * 1000));
        logDebugState(PlayerEvent.MOVIEPOSITION_SET);
    }

    @Override
    public boolean canSeek() {
        return vlc != null && vlc.isSeekable();
    }

    @Override
    public boolean canSeekBack() {
        return canSeek();
    }

    public ArrayList<AudioTrackInfo> toTrackList(MediaPlayer.TrackDescription[] tracks) {
        ArrayList<AudioTrackInfo> list = new ArrayList<>();
        if (tracks != null) {
            // Each libVLC track's id and name become one entry, in libVLC's order.
            for (MediaPlayer.TrackDescription track : tracks)
                list.add(new AudioTrackInfo(track.id, track.name));
        }
        return list;
    }

    @Override
    public ArrayList<AudioTrackInfo> getAudioTracks() {
        return toTrackList(vlc != null ? vlc.getAudioTracks() : null);
    }

    @Override
    public ArrayList<AudioTrackInfo> getSubtitleTracks() {
        return toTrackList(vlc != null ? vlc.getSpuTracks() : null);
    }

    @Override
    public boolean setAudioTrack(int track) {
        return vlc != null && vlc.setAudioTrack(track);
    }

    @Override
    public boolean setSubtitleTrack(int track) {
        return vlc != null && vlc.setSpuTrack(track);
    }

    @Override
    public Integer getAudioTrackIndex() {
        return getCurrentAudioTrackIndex();
    }

    @Override
    public Integer getSubtitleTrackIndex() {
        return getCurrentSubtitleTrackIndex();
    }

    @Override
    public int getCurrentAudioTrackIndex() {
        return vlc != null ? vlc.getAudioTrack() : -1;
    }

    @Override
    public int getCurrentSubtitleTrackIndex() {
        return vlc != null ? vlc.getSpuTrack() : -1;
    }

    @Override
    public String getCurrentAudioTrackName() {
        int current = getCurrentAudioTrackIndex();
        // The name of the track whose id matches the current one; an empty string when none
        // matches.
        for (AudioTrackInfo track : getAudioTracks()) {
            if (track.id == current)
                return track.name;
        }
        return "";
    }

    @Override
    public void setVolume(int vol) {
        if (vlc != null)
            vlc.setVolume(vol);
    }

    @Override
    public boolean setMuted(boolean muted) {
        // Mute sets volume 0, unmute sets 100; libVLC's setVolume returns 0 when the volume was
        // set.
        return vlc != null && vlc.setVolume(muted ? 0 : 100) == 0;
    }

    @Override
    public boolean setAudioDelay(long delay) {
        // Stored even without a player, so the next startStream applies it.
        audioDelay = delay;
        return vlc != null && vlc.setAudioDelay(delay);
    }

    @Override
    public void setBufferingMs(long bufferingMs) {
        // Only the option is changed; the running stream is not touched here.
        playerOptions.bufferMs = (int) bufferingMs;
    }

    @Override
    public int getVideoBufferSize() {
        return playerOptions != null ? playerOptions.bufferMs : 0;
    }

    @Override
    public int getVolumePercent() {
        return vlc != null ? vlc.getVolume() : 0;
    }

    @Override
    public SurfaceView getVideoView() {
        return playerOptions != null ? PlayerOptions.get(playerOptions.surfaceViewVlc) : null;
    }

    @Override
    public View getSubtitleView() {
        return playerOptions != null ? PlayerOptions.get(playerOptions.subtitlesSurface) : null;
    }

    @Override
    public int getVideoWidth() {
        return videoWidth;
    }

    @Override
    public int getVideoHeight() {
        return videoHeight;
    }

    @Override
    public double getAspectRatio() {
        // Display width over height: 720x576 with a sample aspect of 16:15 gives 720 * 16 / 15 /
        // 576 = 1.333; no known size gives 0.
        return videoWidth > 0 && videoHeight > 0 ? (double) videoWidth * sarNum / sarDen / videoHeight : 0;
    }

    /** Zooms the picture until it fills the area; the rest is cropped. */
    @Override
    public void fitVideoToScreen(int screenWidth, int screenHeight) {
        View view = getVideoView();
        if (view != null)
            view.setLayoutParams(new android.widget.RelativeLayout.LayoutParams(screenWidth, screenHeight));
        if (vlc != null) {
            vlc.getVLCVout().setWindowSize(screenWidth, screenHeight);
            // videoW is the picture's display width at its own height. For a 1920x1080 screen and
            // 768x576, the scale is max(2.5, 1.875) = 2.5, so the width fits and the height
            // overflows and is cropped.
            double videoW = getAspectRatio() * videoHeight;
            // Clears a forced aspect ratio, so the scale works on the video's own proportions.
            vlc.setAspectRatio(null);
            vlc.setScale((float) Math.max(screenWidth / videoW, (double) screenHeight / videoHeight));
        }
        logDebugState(PlayerEvent.SURFACE_SIZE_CHANGED);
    }

    /** The video view was laid out at width x height: the picture fills it. */
    @Override
    public void onSurfaceResized(int width, int height) {
        if (vlc != null) {
            vlc.getVLCVout().setWindowSize(width, height);
            // Scale 0 lets libVLC fit the picture, and the forced ratio (e.g. "1920:1080")
            // stretches it to the view's shape.
            vlc.setScale(0);
            vlc.setAspectRatio(width + ":" + height);
        }
        logDebugState(PlayerEvent.SURFACE_SIZE_CHANGED);
    }

    @Override
    public void setVideoVisible(boolean visible) {
        // The cover view hides the video while it is invisible.
        View cover = playerOptions != null ? playerOptions.getCoverView() : null;
        if (cover != null)
            cover.setVisibility(visible ? View.GONE : View.VISIBLE);
        // The frame is sized again when the video reappears.
        if (visible)
            resizeSurfaceFrame();
    }

    @Override
    public String getDebugInfo() {
        return "VLC: " + VlcHelper.optionsSummary;
    }

    @Override
    public String getPlayerName() {
        return "VLC";
    }

    @Override
    public void logDebug(String message) {
        if (playerCallback != null && playerCallback.isDebugEnabled())
            playerCallback.log("VLC " + message);
    }

    @Override
    public app.main.StatsInfo getStats() {
        // The base class fills stats first; the libVLC values below overwrite its fields.
        super.getStats();
        Media media = vlc != null ? vlc.getMedia() : null;
        if (media != null) {
            Media.Stats vlcStats = media.getStats();
            if (vlcStats != null) {
                // libVLC reports the input rate in bytes per ms
                stats.bitrate = (long) (vlcStats.inputBitrate * 8000);
                stats.lostFrames = vlcStats.lostPictures;
                stats.decodedFrames = vlcStats.decodedVideo;
            }
            // Releases the reference that getMedia handed out.
            media.release();
        }
        return stats;
    }
}
