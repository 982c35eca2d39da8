package task;

import android.content.Context;

import app.epg.AppController;
import app.task.Task;

/**
 * Removes finished timers from the receiver's timer list and from the database.
 */
public final class TimerCleanupTask extends Task {
    public TimerCleanupTask(String name, int type) {
        super(name, type);
    }

    @Override
    public void refresh(Context context) {
        AppController.getInstance(context).saveLocations(null, "TIMER_FINISHED_DELETED");
    }
}
