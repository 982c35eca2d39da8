package app.task;

import android.content.Context;

import app.epg.AppController;

/**
 * Ends a data update: a receiver woken for it goes back to standby, the profile used before comes
 * back and DATA_UPDATE_FINISHED is sent.
 */
public final class TaskRequest extends Task {
    public final boolean standbyAfter;
    /**
     * -1 when the profile was not changed for the update.
     */
    public final int profileBefore;

    public TaskRequest(String name, int type, boolean standbyAfter, int profileBefore) {
        super(name, type);
        this.standbyAfter = standbyAfter;
        this.profileBefore = profileBefore;
    }

    @Override
    public void refresh(Context context) {
        AppController.getInstance(context).saveLocations(null, "DATA_UPDATE_FINISHED");
    }
}
