package app.task;

import android.content.Context;

import app.epg.AppController;

/**
 * Renews the links between stored timers, movies, autotimers and EPG events after one of them
 * changed.
 */
public final class EventMessage extends Task {
    /**
     * Timers marked as recorded movies and autotimers marked as having timers.
     */
    public final boolean timerLinks;
    /**
     * EPG events marked as recorded movies.
     */
    public final boolean eventLinks;
    /**
     * Tells the timer lists to reload once the links are renewed.
     */
    public final boolean notifyTimers;

    public EventMessage(int type, boolean timerLinks, boolean eventLinks, boolean notifyTimers) {
        super("Update links", type);
        this.timerLinks = timerLinks;
        this.eventLinks = eventLinks;
        this.notifyTimers = notifyTimers;
    }

    @Override
    public void refresh(Context context) {
        if (notifyTimers)
            AppController.getInstance(context).saveLocations(null, "TIMER_CONTENT_CHANGED");
    }
}
