package app.data;

import android.view.View;

import app.datepicker.DreamFragment;
import app.model.EpgEvent;
import app.timers.TimerListAdapter;

/**
 * Moves between events; mode picks owner and direction: 0 shows the list's next event in the
 * details (EventDetailFragment), 1 its previous one, 2 opens the details of a timer of a timer
 * list (TimerListAdapter).
 */
public final class EventNavClickListener implements View.OnClickListener {
    public final Object owner;
    public final EpgEvent event;
    public final int mode;

    public EventNavClickListener(Object owner, EpgEvent event, int mode) {
        this.owner = owner;
        this.event = event;
        this.mode = mode;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                // showPreviousEvent moves to the list's next item (see EventDetailFragment)
                ((EventDetailFragment) owner).showPreviousEvent(event);
                break;
            case 1:
                ((EventDetailFragment) owner).showNextEvent(event);
                break;
            case 2:
                TimerListAdapter adapter = (TimerListAdapter) owner;
                DreamFragment host = adapter.host != null ? adapter.host : DreamFragment.mainActivity.findCurrentFragment(true);
                if (host != null) {
                    host.showDetailEpgView(adapter.activity, event, null, null, false, false);
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown mode " + mode);
        }
    }
}
