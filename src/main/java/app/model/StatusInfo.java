package app.model;

import java.util.List;

/**
 * Sync state of the app's data: the number of entries of the current bouquet, whether the data is
 * up to date with the receiver, and the timers.
 */
public class StatusInfo {
    /** Number of entries of the current bouquet. */
    public final int state;
    /** The data is up to date. */
    public final boolean synced;
    /** The timers, or null when they were not loaded. */
    public final List timers;

    public StatusInfo(int state, boolean synced, List timers) {
        this.state = state;
        this.synced = synced;
        this.timers = timers;
    }
}
