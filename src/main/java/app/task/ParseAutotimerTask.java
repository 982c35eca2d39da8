/*
 * Handles the result of parsing autotimers. On success it first queues a DelayedJob and then
 * reports the task's message, either as a long toast or, when showDialog is set, as a dialog. On
 * failure it does nothing.
 */
package app.task;

import android.app.Activity;
import android.app.Dialog;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.epg.AppController;
import de.zenrotec.dreamepg.player.R;

import java.text.MessageFormat;

public final class ParseAutotimerTask extends Task {
    public final boolean showDialog;

    public ParseAutotimerTask(boolean showDialog) {
        super("Parse autotimer", 4);
        this.showDialog = showDialog;
    }

    @Override
    public void execute(Activity activity) {
        if (success) {

            TaskManager.getInstance(activity).addTask(new DelayedJob(4));

            if (!showDialog) {
                // The message is put on its own line in the pattern, and every apostrophe is then
                // removed from the finished text.
                final String text = MessageFormat.format(activity.getString(R.string.autotimer_parse_result), "\n" + message).replace("'", "");
                try {
                    // A toast that cannot be shown is ignored.
                    Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
                } catch (final Exception e) {
                    // cannot show toast
                }
            } else {
                final AlertDialog.Builder builder = new AlertDialog.Builder(activity, AppController.getInstance(activity).getDialogTheme2());
                builder.setTitle(R.string.menu_parse_autotimer);

                builder.setMessage(message);

                builder.setPositiveButton(activity.getString(R.string.close), null);

                final Dialog dialog = builder.create();
                try {
                    dialog.show();
                } catch (final Exception e) {}
            }
        }
    }
}
