package app.main;

import android.content.DialogInterface;

import app.epg.AppController;

/**
 * Closing the "store not available" dialog ends the purchase attempt: PURCHASE_CANCELLED goes out.
 */
public final class StoreDialogDismissListener implements DialogInterface.OnDismissListener {

    @Override
    public final void onDismiss(DialogInterface dialog) {
        PurchaseManager.buyInProgress = false;
        AppController.getInstanceWithoutContext().saveLocations(null, "PURCHASE_CANCELLED");
    }
}
