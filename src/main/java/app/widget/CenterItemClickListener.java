package app.widget;

import app.epg.AppController;
import de.zenrotec.dreamepg.ui.CustomTitlePageIndicator;

/**
 * Tap on the title of the current page of a page strip; mode picks the owner: 4, the details
 * (EventDetailFragment), opens or closes its sheet.
 */
public final class CenterItemClickListener implements CustomTitlePageIndicator.OnCenterItemClickListener {
    public final Object owner;
    public final int mode;

    public CenterItemClickListener(Object owner, int mode) {
        this.owner = owner;
        this.mode = mode;
    }

    @Override
    public final void onCenterItemClick(int position) {
        if (mode != 4) {
            throw new IllegalArgumentException("Unknown mode " + mode);
        }
        // EventDetailFragment toggles its sheet on this event
        AppController.getInstanceWithoutContext().saveLocations(null, "DETAIL_CLICKED");
    }
}
