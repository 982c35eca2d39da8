/*
 * Row listener for the bouquet dialog: it takes the tapped bouquet from the adapter and opens the
 * fragment's service picker for it.
 */
package app.timers;

import android.content.DialogInterface;

import app.adapters.ServiceListAdapter;
import app.model.ServiceList;

public final class BouquetClickListener implements DialogInterface.OnClickListener {
    public final BaseTimerFragment fragment;
    public final ServiceListAdapter adapter;

    public BouquetClickListener(BaseTimerFragment fragment, ServiceListAdapter adapter) {
        this.fragment = fragment;
        this.adapter = adapter;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
        // The adapter's services entry at row n is cast to ServiceList.
        final ServiceList serviceList = (ServiceList) this.adapter.services.get(n);
        try {
            this.fragment.showServicePicker(serviceList);
            // The bouquet dialog closes only after the service picker has been shown; if that
            // throws, it stays open.
            dialogInterface.dismiss();
        } catch (Exception ex) {
        }
    }
}
