package org.videolan.libvlc;

import android.net.Uri;

/** Stand-in of libVLC's media (org.videolan.libvlc.Media): the location to play; decoding options don't matter, and it finds no metadata or statistics. */
public final class Media {
    /** Player states as MediaPlayer.getPlayerState() gives them. */
    public static final class State {
        public static final int Opening = 1;
        public static final int Playing = 2;
        public static final int Paused = 3;
        public static final int Stopped = 4;
        public static final int Ended = 5;
        public static final int Error = 6;
    }

    public static final class Meta {
        public static final int ArtworkURL = 0;
    }

    public static final class Stats {
        public float inputBitrate;
        public int lostPictures;
        public int decodedVideo;
    }

    /** A URL, or a path when the media was made from one. */
    public final String location;

    public Media(LibVLC libVlc, String path) {
        location = path;
    }

    public Media(LibVLC libVlc, Uri uri) {
        location = uri.toString();
    }

    public void setHWDecoderEnabled(boolean enabled, boolean force) {
    }

    public void addOption(String option) {
    }

    public String getMeta(int id) {
        return null;
    }

    public Stats getStats() {
        return null;
    }

    public void release() {
    }
}
