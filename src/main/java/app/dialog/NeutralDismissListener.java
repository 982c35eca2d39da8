/*
 * Neutral-button handler that dismisses the FTP-disabled notice.
 */
package app.dialog;

import android.content.DialogInterface;

public final class NeutralDismissListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();
    }
}
