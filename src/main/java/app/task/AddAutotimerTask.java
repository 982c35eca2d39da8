/*
 * Reacts on the UI side to the result of adding the autotimer it holds. On success it toasts the
 * timer name and queues a RefreshAutotimerTask. If the timer is enabled and the
 * check_autotimer_parse preference (default true) allows it, it also queues a ParseAutotimerTask.
 * On failure it shows a dialog built from the task's message.
 */
package app.task;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import app.autotimer.AutoTimer;
import app.epg.AppController;
import app.main.Preferences;
import de.zenrotec.dreamepg.player.R;

import java.text.MessageFormat;

public final class AddAutotimerTask extends Task {
    public final AutoTimer autotimer;

    public AddAutotimerTask(AutoTimer autotimer) {
        super("Add autotimer", 4);
        this.autotimer = autotimer;
    }

    @Override
    public void execute(Activity activity) {
        if (success) {
            // MessageFormat fills the autotimer name into the placeholder of the localized
            // pattern.
            final String timerAdded = MessageFormat.format(activity.getString(R.string.auttimer_added_toas), autotimer.getName());
            Task.showToast(activity, timerAdded, -1);

            // Refresh autotimer
            TaskManager.getInstance(activity).addTask(new RefreshAutotimerTask("Update autotimer", 2));

            // parse autotimer
            if (this.autotimer.isEnabled() && Preferences.getInstance().getBoolean2("check_autotimer_parse", true))
                TaskManager.getInstance(activity).addTask(new ParseAutotimerTask(false));
        } else {
            final AlertDialog.Builder builder = new AlertDialog.Builder(activity, AppController.getInstance(activity).getDialogTheme2());

            builder.setTitle(R.string.autotimer_add_failed);

            String message = this.message;
            // The match ignores case, so any spelling of FileNotFoundException in the message gets
            // the localized text instead.
            if (message != null && message.toUpperCase().contains("FILENOTFOUNDEXCEPTION"))
                message = activity.getResources().getString(R.string.autotimer_filenotfound);

            builder.setMessage(message);

            builder.setPositiveButton(activity.getString(R.string.close), null);

            // An exception from show() is swallowed, so a failed display leaves no dialog and
            // reports no error.
            try {
                builder.create().show();
            } catch (Exception e) {}
        }
    }

    public final AutoTimer getAutotimer() {
        return autotimer;
    }
}
