/*
 * Requests picon downloads either for every service of a bouquet or for a single channel, and
 * reports the outcome afterwards. The bouquet constructors take the bouquet's service list, and
 * the three-argument one also sets bulk. The channel constructor builds a one-element list and
 * uses type 5 instead of 4. When execute runs, it clears the shared downloading flag and calls
 * saveLocations with the bouquet, or with the channel when no bouquet is set. The call is tagged
 * as downloaded or as failed according to the success flag.
 */
package app.task;

import android.app.Activity;

import app.epg.AppController;
import app.model.ServiceItem;
import app.model.ServiceList;

import java.util.ArrayList;
import java.util.List;

/**
 * Task requesting picon downloads.
 */
public final class PiconDownloadTask extends Task {
    /**
     * Static, so one flag is shared by all instances; execute always resets it to false.
     */
    public static boolean downloading = false;
    public final ArrayList items;
    public boolean bulk;
    public ServiceList bouquet = null;
    public ServiceItem channel;

    public PiconDownloadTask(String id, ServiceList bouquet) {
        super(id, 4);
        this.items = bouquet.getServices();
        this.bouquet = bouquet;
    }

    public PiconDownloadTask(String id, ServiceList bouquet, int marker) {
        super(id, 4);
        this.items = bouquet.getServices();
        this.bouquet = bouquet;
        this.bulk = true;
    }

    public PiconDownloadTask(String id, ServiceItem channel) {
        super(id, 5);
        this.items = new ArrayList();
        this.channel = channel;
        this.items.add(channel);
    }

    public List<ServiceItem> getItems() {
        return items;
    }

    public boolean isBulk() {
        return bulk;
    }

    @Override
    public void execute(Activity activity) {
        downloading = false;
        if (isSuccess()) {
            AppController.getInstance(activity).saveLocations(bouquet == null ? channel : bouquet, "PICON_DOWNLOADED");
        } else {
            AppController.getInstance(activity).saveLocations(bouquet == null ? channel : bouquet, "PICON_DOWNLOADED_FAILED");
        }
    }
}
