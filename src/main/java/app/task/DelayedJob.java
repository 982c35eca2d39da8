package app.task;

import android.content.Context;

import app.epg.AppController;

/**
 * Reads the timer list from the receiver into the database.
 */
public final class DelayedJob extends Task {
    public final boolean generateUpdates;
    /**
     * Only saves the list when the recordings changed, checked first without VPS data.
     */
    public final boolean vpsDelta;

    public DelayedJob(int type) {
        this(type, true, false);
    }

    public DelayedJob(int type, boolean generateUpdates, boolean vpsDelta) {
        super("Timer update", type);
        this.generateUpdates = generateUpdates;
        this.vpsDelta = vpsDelta;
    }

    @Override
    public void refresh(Context context) {
        AppController.getInstance(context).saveLocations("Timer", "DATA_UPDATE_FINISH_OTHER");
    }
}
