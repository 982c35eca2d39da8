/*
 * Click handler that cancels the dialog it belongs to, whichever button was pressed.
 */
package app.task;

import android.content.DialogInterface;

public final class CancelDialogListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        dialog.cancel();
    }
}
