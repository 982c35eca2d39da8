package androidx.core.content.res;

import java.beans.PropertyChangeEvent;

import app.epg2.EpgSingleFragment;
import app.model.ServiceItem;
import app.model.ServiceList;
import epg.timeline.TimelineFragment;

/** UI-thread work picked by kind: 4 reloads the single-channel EPG pages after new EPG or timer data, 5 shows the bouquet chosen for the timeline. */
public final class a_2 implements Runnable {
    public final Object owner;
    public final Object value;
    public final int kind;

    public a_2(Object owner, Object value, int kind) {
        this.owner = owner;
        this.value = value;
        this.kind = kind;
    }

    @Override
    public final void run() {
        PropertyChangeEvent event = (PropertyChangeEvent) value;
        switch (kind) {
            case 4:
                EpgSingleFragment pages = (EpgSingleFragment) owner;
                // Data for one service drops only that page's cached adapter; anything else drops all
                if (event.getNewValue() instanceof ServiceItem) {
                    pages.refreshPages(pages.indexOfService((ServiceItem) event.getNewValue()));
                } else {
                    pages.refreshPages(null);
                }
                pages.updatePages(true);
                break;
            default:
                TimelineFragment timeline = (TimelineFragment) owner;
                if (timeline.bouquetDialog != null) {
                    timeline.bouquetDialog.dismiss();
                }
                ServiceList bouquet = (ServiceList) event.getNewValue();
                if (bouquet != null) {
                    timeline.lastSelected = bouquet;
                    timeline.applyBouquet(bouquet);
                }
                break;
        }
    }
}
