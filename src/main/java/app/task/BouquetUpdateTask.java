package app.task;

import android.content.Context;

import app.epg.AppController;
import app.model.ServiceList;

/**
 * Reloads the bouquets from the receiver for the bouquet editor's detail view of one bouquet.
 */
public final class BouquetUpdateTask extends Task {
    public final ServiceList bouquet;

    public BouquetUpdateTask(String name, ServiceList bouquet) {
        super(name, 4);
        this.bouquet = bouquet;
    }

    @Override
    public void refresh(Context context) {
        AppController.getInstance(context).saveLocations(bouquet, "BOUQUET_SERVICE_LIST_CHANGED");
    }
}
