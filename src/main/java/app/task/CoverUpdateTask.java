package app.task;

import android.content.Context;

import app.epg.AppController;

/**
 * Downloads the missing movie covers from the receiver into the database.
 */
public final class CoverUpdateTask extends Task {
    public CoverUpdateTask() {
        super("Cover update", 5);
    }

    @Override
    public void refresh(Context context) {
        AppController.getInstance(context).saveLocations("Cover", "DATA_UPDATE_FINISH_OTHER");
    }
}
