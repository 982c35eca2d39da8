/*
 * Forwards a long press on an event row to its adapter's onEventSelected, passing the view and
 * event captured at creation and returning the adapter's answer.
 */
package app.epg.list;

import android.view.View;

import app.model.EpgEvent;

public final class EventLongClickListener implements View.OnLongClickListener {

    public final BaseEpgAdapter owner;
    public final View view;
    public final EpgEvent event;

    public EventLongClickListener(View view, EpgEvent event, BaseEpgAdapter owner) {
        this.owner = owner;
        this.view = view;
        this.event = event;
    }

    @Override
    public final boolean onLongClick(View v) {
        return this.owner.onEventSelected(this.view, event);
    }

}
