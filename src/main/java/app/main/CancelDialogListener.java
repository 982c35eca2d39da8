/*
 * Dialog button listener whose action depends on the type passed at construction: type 0 does
 * nothing, and any other type cancels the dialog.
 */
package app.main;

import android.content.DialogInterface;

import app.dialog.PiconUpdateDialog;

public final class CancelDialogListener implements DialogInterface.OnClickListener {
    public final int type;

    public CancelDialogListener(int i) {
        this.type = i;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.type) {
            case 0:
                break;
            default:
                int dialogState = PiconUpdateDialog.NONE_FLAG;
                // Cancelling, unlike dismissing, also runs the dialog's cancel listener.
                dialogInterface.cancel();
                break;
        }
    }
}
