package app.task;

import android.app.Activity;

import app.main.Preferences;
import app.timers.TimerEntry;
import de.zenrotec.dreamepg.player.R;

/**
 * Sends a timer that was created while the receiver was offline; a failed one stays marked for the
 * next connection.
 */
public final class TimerJob extends Task {
    public final TimerEntry timer;

    public TimerJob(TimerEntry timer) {
        super("Offline timer " + timer.title, 7);
        this.timer = timer;
    }

    @Override
    public void execute(Activity activity) {
        if (success)
            Task.showToast(activity, activity.getString(R.string.timer_added) + ": " + timer.title, -1);
        else
            Preferences.init(activity).setBoolean("offline_timer_available", true);
    }
}
