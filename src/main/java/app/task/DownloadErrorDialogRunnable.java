/*
 * When run, shows a download-failed dialog with the given message, themed through AppController.
 * Android dialogs must be shown on the activity's UI thread.
 */
package app.task;

import android.app.Activity;
import android.app.Dialog;

import androidx.appcompat.app.AlertDialog;

import app.epg.AppController;
import de.zenrotec.dreamepg.player.R;

public final class DownloadErrorDialogRunnable implements Runnable {
    public final Activity activity;
    public final String message;

    public DownloadErrorDialogRunnable(final Activity context, final String message) {
        activity = context;
        this.message = message;
    }

    @Override
    public void run() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity, AppController.getInstance(activity).getDialogTheme2());
        builder.setTitle(R.string.download_failed_title);

        builder.setMessage(message);

        builder.setNegativeButton(R.string.close, null);

        final Dialog dialog = builder.create();
        try {
            dialog.show();
        } catch (final Exception e) {
            // A failure to show the dialog is logged under a fixed tag.
            AppController.logException("DownloadFileTaskService Dialog Error", e);
        }
    }
}
