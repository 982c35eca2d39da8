/*
 * Handles the result of refreshing autotimers. On success it sends DATA_UPDATE_FINISH_OTHER and
 * AUTOTIMER_DATA_AVAILABLE with the label "AutoTimer". On failure it shows a dialog only when the
 * failed flag is set.
 */
package app.task;

import android.app.Activity;
import android.app.Dialog;

import androidx.appcompat.app.AlertDialog;

import app.epg.AppController;
import de.zenrotec.dreamepg.player.R;

public final class RefreshAutotimerTask extends Task {
    public boolean failed;

    /**
     * This constructor leaves failed false, so a failed refresh shows no dialog.
     */
    public RefreshAutotimerTask(String message, int type) {
        super(message, type);
    }

    public RefreshAutotimerTask(boolean failed) {
        super("AutoTimer", 4);
        this.failed = failed;
    }

    @Override
    public void execute(Activity activity) {
        if (success) {
            // The finish event is sent before the data-available event.
            AppController.getInstance(activity).saveLocations("AutoTimer", "DATA_UPDATE_FINISH_OTHER");
            AppController.getInstance(activity).saveLocations("AutoTimer", "AUTOTIMER_DATA_AVAILABLE");
        } else if (failed) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, AppController.getInstance(activity).getDialogTheme2());
            builder.setTitle(R.string.autotimer_refresh_failed_title);

            // The task's message follows the localized failure text on a new line.
            String message = activity.getString(R.string.autotimer_refresh_failed_msg) + "\n" + this.message;
            builder.setMessage(message);

            builder.setPositiveButton(activity.getString(R.string.close), new RefreshFailedListener());

            Dialog dialog = builder.create();
            try {
                dialog.show();
            } catch (Exception e) {}
        }
    }

}
