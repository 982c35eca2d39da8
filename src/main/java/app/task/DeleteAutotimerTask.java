/*
 * Handles the result of deleting an autotimer. On success it removes the matching local database
 * row, sends AUTOTIMER_REMOVED through saveLocations with no payload and toasts the name. On
 * failure it shows an error dialog with the task's message.
 */
package app.task;

import android.app.Activity;

import app.autotimer.AutoTimer;
import app.database.DatabaseHelper;
import app.epg.AppController;
import de.zenrotec.dreamepg.player.R;

import java.text.MessageFormat;

public final class DeleteAutotimerTask extends Task {
    public final AutoTimer autotimer;

    public DeleteAutotimerTask(String message, AutoTimer autotimer) {
        super(message, 3);
        this.autotimer = autotimer;
    }

    @Override
    public void execute(Activity activity) {
        if (success) {
            final String timerDeleted = MessageFormat.format(activity.getString(R.string.autotimer_deleted), autotimer.getName());

            // Remove the stored autotimer row
            final DatabaseHelper database = AppController.getInstance(activity).database;
            // The aid is escaped before being quoted into the where clause below.
            final String aid = DatabaseHelper.escapeSqlString(autotimer.aid);
            database.db.beginTransactionNonExclusive();
            // Every row whose aid equals the escaped value is deleted inside a transaction that is
            // committed by setTransactionSuccessful.
            database.db.delete("autotimer", "aid = \"" + aid + "\"", null);
            database.db.setTransactionSuccessful();
            database.db.endTransaction();

            AppController.getInstance(activity).saveLocations(null, "AUTOTIMER_REMOVED");
            Task.showToast(activity, timerDeleted, -1);
        } else
            AppController.getInstance(activity).showErrorDialog(activity, activity.getString(R.string.autotimer_couldnot_deleted), message, true);
    }

    public final AutoTimer getAutotimer() {
        return autotimer;
    }
}
