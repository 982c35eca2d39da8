/*
 * The finished request is handled in execute. On success it shows a toast with the bouquet name
 * and queues a full bouquet reload. On failure it opens an error dialog with the task's message.
 */
package app.task;

import android.app.Activity;

import app.epg.AppController;
import de.zenrotec.dreamepg.player.R;

import java.text.MessageFormat;

/**
 * Creates a TV or radio bouquet on the receiver and reloads the bouquet list on success.
 */
public final class AddBouquetTask extends Task {
    public final String bouquetName;
    public final boolean tv;

    public AddBouquetTask(String bouquetName, boolean tv) {
        super("Add bouquet " + bouquetName, 2);
        this.bouquetName = bouquetName;
        this.tv = tv;
    }

    @Override
    public void execute(Activity activity) {
        if (success) {
            Task.showToast(activity, MessageFormat.format(activity.getString(R.string.bq_added), bouquetName), -1);
            // This is a type 5 reload that shows empty bouquets and reports errors but skips
            // picons.
            TaskManager.getInstance(activity).addTask(new BouquetUpdateTask2("Bouquet update", 5, true, true, false));
        } else {
            // A null message becomes an empty dialog body.
            AppController.getInstance(activity).showErrorDialog(activity, activity.getString(R.string.create_bq), message != null ? message : "", true);
        }
    }
}
