/*
 * Neutral-button handler that dismisses the FTP recommendation warning.
 */
package app.dialog;

import android.content.DialogInterface;

public final class FtpWarningDismissListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();
    }
}
