/*
 * Forwards a click on a search row to the adapter's onEventSelected with the event bound to that
 * row, and ignores the result.
 */
package app.epg.search;

import android.view.View;

import app.model.EpgEvent;

public final class ServiceClickListener implements View.OnClickListener {
    public final ServiceSearchAdapter adapter;
    public final EpgEvent item;

    public ServiceClickListener(ServiceSearchAdapter adapter, EpgEvent item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public final void onClick(View v) {
        adapter.onEventSelected(v, item);
    }
}
