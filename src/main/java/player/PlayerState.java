package player;

/** State of a player that its notification and its owner read. */
public final class PlayerState {
    public boolean playing;
    /** Prepared (playing or paused). */
    public boolean ready;
    /** Playing has begun since the stream was prepared. */
    public boolean started;
    /** A recording, not a live service. */
    public boolean movie;
    public long positionMs;
    /** Set once the current URL was retried; a caller retries only while it is false. */
    public boolean retryAllowed;
}
