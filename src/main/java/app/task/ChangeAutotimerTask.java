/*
 * Handles the outcome of editing an autotimer, holding both the edited and the previous version.
 * On success it overwrites the local database row of the old autotimer, sends
 * AUTOTIMER_CONTENT_CHANGED with the new one through saveLocations, toasts the name and may queue
 * a parse. When the failure says the timer was not found, it retries the change as an add. Any
 * other failure shows a dialog.
 */
package app.task;

import android.app.Activity;
import android.content.ContentValues;

import androidx.appcompat.app.AlertDialog;

import app.autotimer.AutoTimer;
import app.database.DatabaseHelper;
import app.epg.AppController;
import app.main.Preferences;
import de.zenrotec.dreamepg.player.R;

import java.text.MessageFormat;

public final class ChangeAutotimerTask extends Task {
    public final AutoTimer newAutotimer;
    public final AutoTimer oldAutotimer;

    public ChangeAutotimerTask(AutoTimer newAutotimer, AutoTimer oldAutotimer) {
        super("Change autotimer", 4);
        this.newAutotimer = newAutotimer;
        this.oldAutotimer = oldAutotimer;
    }

    @Override
    public void execute(Activity activity) {
        if (success) {
            final String timerChanged = MessageFormat.format(activity.getString(R.string.autotimer_changed), newAutotimer.getName());

            // Replace the stored autotimer row of the old autotimer with the new values
            final DatabaseHelper database = AppController.getInstance(activity).database;
            // The row is written under the profile id from Preferences, so the stored values are
            // tied to that profile.
            final int profileId = Preferences.init(activity).getOtherProfileId();
            // The update sits in a non-exclusive transaction that is marked successful before
            // endTransaction, so the change is committed rather than rolled back.
            database.db.beginTransactionNonExclusive();
            final ContentValues values = new ContentValues();
            DatabaseHelper.fillTimerValues(newAutotimer, values, profileId);
            // Rows are matched by the old autotimer's aid, escaped and wrapped in double quotes,
            // so the row that gets replaced is the one the old version was stored under.
            final String where = "aid = \"" + DatabaseHelper.escapeSqlString(oldAutotimer.aid) + "\"";
            database.db.update("autotimer", values, where, null);
            database.db.setTransactionSuccessful();
            database.db.endTransaction();

            AppController.getInstance(activity).saveLocations(newAutotimer, "AUTOTIMER_CONTENT_CHANGED");
            Task.showToast(activity, timerChanged, -1);
            // A parse is queued only for an enabled timer and only while check_autotimer_parse
            // (default true) is on.
            if (this.newAutotimer.isEnabled() && Preferences.getInstance().getBoolean2("check_autotimer_parse", true))
                TaskManager.getInstance(activity).addTask(new ParseAutotimerTask(false));
        } else if (message != null && message.toLowerCase().contains("unable to find timer")) {
            // The text is matched without regard to case. The id is cleared and the same object is
            // queued as an AddAutotimerTask, so a timer the server reports as missing gets created
            // instead.
            newAutotimer.id = "";
            TaskManager.getInstance(activity).addTask(new AddAutotimerTask(newAutotimer));
        } else {
            final AlertDialog.Builder builder = new AlertDialog.Builder(activity, AppController.getInstance(activity).getDialogTheme2());
            builder.setTitle(R.string.autotimer_couldnot_changed);

            String message = this.message;
            if (message != null && message.toUpperCase().contains("FILENOTFOUNDEXCEPTION"))
                message = activity.getResources().getString(R.string.autotimer_filenotfound);

            builder.setMessage(message);

            builder.setPositiveButton(activity.getString(R.string.close), null);

            try {
                builder.create().show();
            } catch (Exception e) {}
        }
    }

    public final AutoTimer getNewAutotimer() {
        return newAutotimer;
    }

    public final AutoTimer getOldAutotimer() {
        return oldAutotimer;
    }
}
