/*
 * Reports the outcome of a play attempt for one programme as a type 2 task. On success, execute
 * shows the started message followed by the programme title through Task.showToast. On failure, it
 * opens the controller's error dialog with the inherited message field as its text.
 */
package app.task;

import android.app.Activity;

import app.epg.AppController;
import app.model.EpgEvent;

import de.zenrotec.dreamepg.player.R;

/**
 * Task carrying the result of a play attempt.
 */
public final class PlayResultTask extends Task {
    public final EpgEvent programme;

    public PlayResultTask(String id, EpgEvent programme) {
        super(id, 2);
        this.programme = programme;
    }

    public EpgEvent getProgramme() {
        return programme;
    }

    @Override
    public void execute(Activity activity) {
        if (isSuccess()) {
            // The value -1 makes showToast use the long toast duration if it falls back to a
            // toast.
            Task.showToast(activity, activity.getString(R.string.play_started_local) + " " + programme.getTitle(), -1);
        } else {
            AppController.getInstance(activity).showErrorDialog(activity, activity.getString(R.string.play_failed), message, true);
        }
    }
}
