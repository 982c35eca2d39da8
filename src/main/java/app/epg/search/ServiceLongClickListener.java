/*
 * Forwards a long press on a search row to the adapter's onEventSelected and returns its result,
 * which tells Android whether the press was consumed.
 */
package app.epg.search;

import android.view.View;

import app.model.EpgEvent;

public final class ServiceLongClickListener implements View.OnLongClickListener {
    public final ServiceSearchAdapter adapter;
    public final EpgEvent item;

    public ServiceLongClickListener(ServiceSearchAdapter adapter, EpgEvent item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public final boolean onLongClick(View v) {
        return adapter.onEventSelected(v, item);
    }
}
