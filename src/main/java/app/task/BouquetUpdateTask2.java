/*
 * The caller gives the task type. refresh saves the bouquet list under the
 * DATA_UPDATE_FINISH_OTHER key, and execute reports a failure only when asked to.
 */
package app.task;

import android.app.Activity;
import android.content.Context;

import app.epg.AppController;
import de.zenrotec.dreamepg.player.R;

/**
 * Reads all bouquets and their services from the receiver into the database.
 */
public final class BouquetUpdateTask2 extends Task {
    public final boolean showEmptyBouquets;
    public final boolean showError;
    public final boolean updatePicons;

    public BouquetUpdateTask2(String name, int type, boolean showEmptyBouquets) {
        // This short form shows no error dialog and does no picon update.
        this(name, type, showEmptyBouquets, false, false);
    }

    public BouquetUpdateTask2(String name, int type, boolean showEmptyBouquets, boolean showError, boolean updatePicons) {
        super(name, type);
        this.showEmptyBouquets = showEmptyBouquets;
        this.showError = showError;
        this.updatePicons = updatePicons;
    }

    @Override
    public void refresh(Context context) {
        // The list is saved under the name Bouquets.
        AppController.getInstance(context).saveLocations("Bouquets", "DATA_UPDATE_FINISH_OTHER");
    }

    @Override
    public void execute(Activity activity) {
        // With showError false, a failure passes without any message. A null message gives an
        // empty dialog body.
        if (!success && showError)
            AppController.getInstance(activity).showErrorDialog(activity, activity.getString(R.string.bq_update_title), message != null ? message : "", true);
    }
}
