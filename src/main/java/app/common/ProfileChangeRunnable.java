package app.common;

import java.beans.PropertyChangeEvent;

import app.data.EventDetailFragment;

/** UI-thread work picked by kind for a property-change event: 6 redraws the event details once a search has completed. */
public final class ProfileChangeRunnable implements Runnable {
    public final Object owner;
    public final PropertyChangeEvent event;
    public final int kind;

    public ProfileChangeRunnable(Object owner, PropertyChangeEvent event, int kind) {
        this.owner = owner;
        this.event = event;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 6:
                ((EventDetailFragment) owner).refreshView();
                break;
            default:
                throw new IllegalArgumentException("Unknown kind " + kind);
        }
    }
}
