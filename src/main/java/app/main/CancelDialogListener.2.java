package app.main;

import android.content.DialogInterface;

/**
 * Uses cancel rather than dismiss, so the dialog's cancel listener also runs.
 */
public final class CancelDialogListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.cancel();
    }
}
