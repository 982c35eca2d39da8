package task;

import android.content.Context;

import app.epg.AppController;
import app.task.Task;

/**
 * Deletes the oldest recordings in the receiver's trash while the movie disk has less free space
 * than the movie_freespace setting (in GB).
 */
public final class FreeSpaceTask extends Task {
    /**
     * Number of recordings deleted.
     */
    public int deleted = 0;

    public FreeSpaceTask() {
        super("Free space", 5);
    }

    @Override
    public void refresh(Context context) {
        if (deleted > 0)
            AppController.getInstance(context).saveLocations(null, "MOVIE_DELETED");
    }
}
