package app.data;

import android.view.View;

import app.model.EpgEvent;

/**
 * The "previous" label of the details; mode 0 (the only one) shows the list's event before the
 * given one.
 */
public final class PreviousEventClickListener implements View.OnClickListener {
    public final EventDetailFragment fragment;
    public final EpgEvent event;
    public final int mode;

    public PreviousEventClickListener(EventDetailFragment fragment, EpgEvent event, int mode) {
        this.fragment = fragment;
        this.event = event;
        this.mode = mode;
    }

    @Override
    public final void onClick(View view) {
        if (mode != 0) {
            throw new IllegalArgumentException("Unknown mode " + mode);
        }
        // showNextEvent moves to the list's previous item (see EventDetailFragment)
        fragment.showNextEvent(event);
    }
}
