package app.dialog;

import androidx.appcompat.app.AlertDialog;

/**
 * Creates and shows a prepared dialog; posted to the UI thread. A failure to show is ignored.
 */
public final class ShowDialogRunnable implements Runnable {
    public final AlertDialog.Builder builder;

    public ShowDialogRunnable(AlertDialog.Builder builder) {
        this.builder = builder;
    }

    @Override
    public final void run() {
        try {
            builder.create().show();
        } catch (Exception e) {
        }
    }
}
