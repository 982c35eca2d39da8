/*
 * Positive-button handler that dismisses the auto-update explanation dialog.
 */
package app.dialog;

import android.content.DialogInterface;

public final class PositiveDismissListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();
    }
}
