package app.model;

import java.util.Date;

/** A point in time with its label, e.g. one entry ("Now", "Prime time", "Mon 21:00") of the EPG overview list. */
public class DatedMessage {
    public final Date timestamp;
    public final String message;

    public DatedMessage(Date timestamp, String message) {
        this.timestamp = timestamp;
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
