/*
 * Decodes nothing: play() only reads the first byte of an http(s) URL or file path and needs 0x47,
 * while other locations count as answering.
 */
package org.videolan.libvlc;

import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * Stand-in of libVLC's player (org.videolan.libvlc.MediaPlayer), which needs native libraries: it
 * takes the media and reports libVLC's events to its listener on the main looper (Opening on
 * play(), then Playing once the stream answers with a transport stream packet, or EncounteredError;
 * Paused, Stopped), and draws nothing. Live streams have no length and can't be sought.
 */
public final class MediaPlayer {
    public interface EventListener {
        void onEvent(Event event);
    }

    public static final class Event {
        public static final int MediaChanged = 1;
        public static final int Opening = 2;
        public static final int Buffering = 3;
        public static final int Playing = 4;
        public static final int Paused = 5;
        public static final int Stopped = 6;
        public static final int EndReached = 7;
        public static final int EncounteredError = 8;
        public static final int TimeChanged = 9;
        public static final int PositionChanged = 10;
        public static final int LengthChanged = 11;

        public final int type;

        public Event(int type) {
            this.type = type;
        }

        /**
         * Always 100, where libVLC gives the buffering percentage.
         */
        public float getBuffering() {
            return 100f;
        }

        public long getTimeChanged() {
            return 0;
        }

        public float getPositionChanged() {
            return 0;
        }

        public long getLengthChanged() {
            return 0;
        }
    }

    public static final class TrackDescription {
        public int id;
        public String name;
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private EventListener listener;
    private Media media;
    private int state;
    private int volume = 100;
    private boolean viewsAttached;

    private final IVLCVout vout = new IVLCVout() {
        public void setVideoView(SurfaceView view) {
        }

        public void setVideoView(TextureView view) {
        }

        public void setSubtitlesView(SurfaceView view) {
        }

        public void setVideoSurface(Surface surface, SurfaceHolder holder) {
        }

        // Only sets the flag; no video layout is ever reported to the listener.
        public void attachViews(OnNewVideoLayoutListener l) {
            viewsAttached = true;
        }

        public void detachViews() {
            viewsAttached = false;
        }

        public boolean areViewsAttached() {
            return viewsAttached;
        }

        public void setWindowSize(int width, int height) {
        }
    };

    public MediaPlayer(LibVLC libVlc) {
    }

    public void setEventListener(EventListener listener) {
        this.listener = listener;
    }

    public IVLCVout getVLCVout() {
        return vout;
    }

    public void setMedia(Media media) {
        this.media = media;
    }

    public Media getMedia() {
        return media;
    }

    /** Opens the media (a paused one plays on); Playing follows once its first packet has come. */
    public void play() {
        if (media == null)
            return;
        if (state == Media.State.Paused) {
            report(Media.State.Playing, Event.Playing);
            return;
        }
        report(Media.State.Opening, Event.Opening);
        final Media opened = media;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean ok = answers(opened.location);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // A stop, new media or release in the meantime drops this result, since it
                        // needs the same media still opening.
                        if (media == opened && state == Media.State.Opening)
                            report(ok ? Media.State.Playing : Media.State.Error, ok ? Event.Playing : Event.EncounteredError);
                    }
                });
            }
        }, "vlc-stand-in").start();
    }

    /** Whether an http(s) URL or a path gives a transport stream; other locations are taken as they are. */
    private static boolean answers(String location) {
        if (!location.startsWith("/") && !location.startsWith("http"))
            return true;
        try (InputStream in = location.startsWith("/") ? new FileInputStream(location) : new URL(location).openStream()) {
            // A failed connection or missing file gives false, so EncounteredError.
            return in.read() == 0x47;
        } catch (Exception e) {
            return false;
        }
    }

    private void report(int newState, int event) {
        state = newState;
        if (listener != null)
            listener.onEvent(new Event(event));
    }

    public void pause() {
        if (state == Media.State.Playing)
            report(Media.State.Paused, Event.Paused);
    }

    public void stop() {
        if (state != 0 && state != Media.State.Stopped)
            report(Media.State.Stopped, Event.Stopped);
    }

    public void release() {
        listener = null;
        media = null;
    }

    public boolean isPlaying() {
        return state == Media.State.Playing;
    }

    public int getPlayerState() {
        return state;
    }

    public boolean isSeekable() {
        return false;
    }

    public long getLength() {
        return 0;
    }

    public long getTime() {
        return 0;
    }

    /**
     * Seeking, like the audio output settings below, is ignored here.
     */
    public void setTime(long time) {
    }

    public float getPosition() {
        return 0;
    }

    public void setPosition(float position) {
    }

    public void setAudioOutput(String output) {
    }

    public void setAudioDigitalOutputEnabled(boolean enabled) {
    }

    public boolean setAudioDelay(long delay) {
        return true;
    }

    public int setVolume(int volume) {
        this.volume = volume;
        return 0;
    }

    public int getVolume() {
        return volume;
    }

    public TrackDescription[] getAudioTracks() {
        return null;
    }

    public TrackDescription[] getSpuTracks() {
        return null;
    }

    public int getAudioTrack() {
        return -1;
    }

    public int getSpuTrack() {
        return -1;
    }

    public boolean setAudioTrack(int track) {
        return false;
    }

    public boolean setSpuTrack(int track) {
        return false;
    }

    public void setAspectRatio(String aspect) {
    }

    public void setScale(float scale) {
    }
}
