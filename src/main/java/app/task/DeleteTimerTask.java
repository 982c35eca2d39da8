/*
 * Carries one timer deletion through the queue on lane type 2. runTask deletes the timer on the
 * receiver and, after a confirmed delete, the stored row. refresh announces TIMER_REMOVED only on
 * success, and execute either toasts and queues a timer read or shows the receiver's message.
 */
package app.task;

import android.app.Activity;
import android.content.Context;

import app.epg.AppController;
import app.model.EpgEvent;
import de.zenrotec.dreamepg.player.R;

/**
 * Deletes a timer on the receiver; the local row goes with it and the timer list is read again.
 */
public final class DeleteTimerTask extends Task {
    public final EpgEvent timer;
    public final boolean silent;

    public DeleteTimerTask(String name, EpgEvent timer, boolean silent) {
        super(name, 2);
        this.timer = timer;
        this.silent = silent;
    }

    @Override
    public void refresh(Context context) {
        if (success)
            AppController.getInstance(context).saveLocations(timer, "TIMER_REMOVED");
    }

    @Override
    public void execute(Activity activity) {
        if (success) {
            if (!silent)
                Task.showToast(activity, activity.getString(R.string.timer_deleted) + ": " + timer.getTitle(), -1);
            // DelayedJob(4) reads the whole timer list with generateUpdates on and vpsDelta off,
            // so the local list matches the receiver after the delete.
            TaskManager.getInstance(activity).addTask(new DelayedJob(4));
        } else {
            AppController.getInstance(activity).showErrorDialog(activity, activity.getString(R.string.timer_delete_failed), message != null ? message : "", true);
        }
    }
}
