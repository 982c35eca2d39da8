/*
 * Negative-button handler that cancels, rather than dismisses, the add-bouquet dialog.
 */
package app.dialog;

import android.content.DialogInterface;

public final class AddBouquetCancelListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        dialog.cancel();
    }
}
