/*
 * On success, toasts the play_started text. The constructor is protected in a final class, so only
 * code in app.task can create this task.
 */
package app.task;

import android.app.Activity;

import de.zenrotec.dreamepg.player.R;

public final class PlayStartedTask extends Task {
    protected PlayStartedTask() {
        super(null, 0);
    }

    @Override
    public void execute(Activity activity) {
        if (success) {
            Task.showToast(activity, activity.getString(R.string.play_started) + ": " + (String) null, -1);
        }
    }
}
