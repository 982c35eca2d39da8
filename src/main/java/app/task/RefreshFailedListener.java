/*
 * Positive-button handler for the refresh-failed dialog that does nothing; the dialog still closes
 * on the click.
 */
package app.task;

import android.content.DialogInterface;

public final class RefreshFailedListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // no action required
    }
}
