/*
 * Negative-button handler that dismisses the recording-path dialog.
 */
package app.dialog;

import android.content.DialogInterface;

public final class CancelDismissListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();
    }
}
