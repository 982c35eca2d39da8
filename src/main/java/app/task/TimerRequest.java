package app.task;

import android.app.Activity;
import android.content.Context;

import app.dialog.TimerConflictDialog;
import app.epg.AppController;
import app.model.EpgEvent;
import de.zenrotec.dreamepg.player.R;

/**
 * Adds a timer on the receiver. A refused timer that conflicts with others opens the conflict
 * dialog, any other refusal an error dialog.
 */
public final class TimerRequest extends Task {
    public final EpgEvent timer;
    /**
     * Passed to the receiver client so a changed VPS setting is written without a refusal.
     */
    public final boolean recreate;
    /**
     * The timer this one replaces when the editor changes a timer; null for a new timer.
     */
    public EpgEvent oldTimer;

    public TimerRequest(String name, EpgEvent timer) {
        this(name, 2, timer, false);
    }

    public TimerRequest(String name, int type, EpgEvent timer, boolean recreate) {
        super(name, type);
        this.timer = timer;
        this.recreate = recreate;
    }

    @Override
    public void refresh(Context context) {
        if (success)
            AppController.getInstance(context).saveLocations(timer, "TIMER_STATE_CHANGED");
    }

    @Override
    public void execute(Activity activity) {
        if (success) {
            Task.showToast(activity, activity.getString(R.string.timer_added) + ": " + timer.getTitle(), -1);
            // The stored timer list is read again from the receiver.
            TaskManager.getInstance(activity).addTask(new DelayedJob(4));
        } else if (message != null && message.toLowerCase().contains("conflict")) {
            TimerConflictDialog dialog = new TimerConflictDialog();
            dialog.activity = activity;
            dialog.timerItems = timer;
            dialog.showHint = true;
            try {
                dialog.show(activity.getFragmentManager(), "fragment_timerconflict_dialog");
            } catch (Exception ignored) {
            }
        } else {
            AppController.getInstance(activity).showErrorDialog(activity, activity.getString(R.string.timer_add_failed), message != null ? message : "", true);
        }
    }
}
