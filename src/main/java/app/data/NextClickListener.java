package app.data;

import android.view.View;

import app.model.EpgEvent;

/**
 * The "next" arrow of the details: shows the list's event after the given one.
 */
public final class NextClickListener implements View.OnClickListener {
    public final EventDetailFragment fragment;
    public final EpgEvent event;

    public NextClickListener(EventDetailFragment fragment, EpgEvent event) {
        this.fragment = fragment;
        this.event = event;
    }

    @Override
    public final void onClick(View view) {
        // showPreviousEvent moves to the list's next item (see EventDetailFragment)
        fragment.showPreviousEvent(event);
    }
}
