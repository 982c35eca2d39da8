package app.model;

/** A tag of timers and recordings (e2tag), e.g. one entry of /web/gettags. */
public class TimerName {
    public String name;

    @Override
    public String toString() {
        return name;
    }
}
