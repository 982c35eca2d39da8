package task;

import android.content.Context;

import app.epg.AppController;
import app.task.Task;

/**
 * Reads the movie locations again: the folders below the movie folder over FTP, or the receiver's
 * location list when FTP is off.
 */
public final class MovieLocationsUpdateTask extends Task {
    public MovieLocationsUpdateTask() {
        super("Movie locations update", 5);
    }

    @Override
    public void refresh(Context context) {
        AppController.getInstance(context).saveLocations("Locations", "DATA_UPDATE_FINISH_OTHER");
    }
}
