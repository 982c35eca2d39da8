package app.player;

/** A player as a task waiting for its start sees it: ready once prepared, playing, its last error and buffer. */
public abstract class MediaPlayerBase extends VideoPlayer {

    /** Prepared: playing or paused with the stream loaded. */
    public boolean isReady() {
        return state.ready;
    }
}
