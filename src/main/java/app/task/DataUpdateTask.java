/*
 * Describes a data update for a ServiceItem source, with flags for full, background, quiet and
 * dialog behaviour. Its execute only acts on failure: when showDialog is set and neither
 * hdIconEnabled nor verbose mode is active, it asks whether to retry. A retry queues a new
 * DataUpdateTask followed by a DATA_UPDATE_FINISHED TaskRequest.
 */
package app.task;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import app.epg.AppController;
import app.model.ServiceItem;
import de.zenrotec.dreamepg.player.R;

public final class DataUpdateTask extends Task {
    public final ServiceItem source;
    public final boolean quiet;
    public final boolean showDialog;
    public final boolean backgroundUpdate;
    public final boolean fullUpdate;

    public DataUpdateTask(String message, int type, ServiceItem source, boolean fullUpdate, boolean backgroundUpdate, boolean useTvApi, boolean quiet, boolean showDialog) {
        super(message, type);
        this.source = source;
        this.fullUpdate = fullUpdate;
        this.backgroundUpdate = backgroundUpdate;
        this.quiet = quiet;
        this.showDialog = showDialog;
    }

    @Override
    public void execute(final Activity activity) {
        // A successful run does nothing here, and a failure without showDialog stays silent too.
        if (!success && showDialog && !AppController.getInstance(activity).hdIconEnabled && !AppController.getInstance(activity).isVerboseActive()) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(activity, AppController.getInstance(activity).getDialogTheme2());

            builder.setTitle(R.string.menu_dataupdate);
            builder.setMessage(R.string.epg_update_msg);

            // "Yes" queues a full update (fullUpdate true, backgroundUpdate false). The new task
            // has showDialog false, so if it fails too it does not reopen this dialog.
            builder.setPositiveButton(R.string.yes, (dialogInterface, i) -> {
                TaskManager.getInstance(activity).addTask(new DataUpdateTask("Data update", 4, source, true, false, false, false, false));
                // The TaskRequest is queued right after the update, so it follows it in the task
                // queue.
                TaskManager.getInstance(activity).addTask(new TaskRequest("DATA_UPDATE_FINISHED", 4, false, -1));
            });

            // The neutral button queues a background update instead: fullUpdate false,
            // backgroundUpdate true, and again without a dialog.
            builder.setNeutralButton(R.string.background_tuner, (dialogInterface, i) -> {
                TaskManager.getInstance(activity).addTask(new DataUpdateTask("Data update", 4, source, false, true, false, false, false));
                TaskManager.getInstance(activity).addTask(new TaskRequest("DATA_UPDATE_FINISHED", 4, false, -1));
            });

            builder.setNegativeButton(R.string.no, new DataUpdateCancelListener());

            try {
                builder.create().show();
            } catch (final Exception e) {}
        }
    }

    public final ServiceItem getSource() {
        return source;
    }

    public final boolean getQuiet() {
        return quiet;
    }

    public final boolean getFullUpdate() {
        return fullUpdate;
    }

    public final boolean getBackgroundUpdate() {
        return backgroundUpdate;
    }
}
