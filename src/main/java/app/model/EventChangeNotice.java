package app.model;

/** Tells listeners that an event was replaced: the old and the new version (old is null for a new event). */
public class EventChangeNotice {
    public final EpgEvent oldEvent;
    public final EpgEvent newEvent;

    public EventChangeNotice(EpgEvent oldEvent, EpgEvent newEvent) {
        this.oldEvent = oldEvent;
        this.newEvent = newEvent;
    }
}
