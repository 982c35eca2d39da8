package timeline;

import android.content.Context;

import java.util.ArrayList;
import java.util.Calendar;

import app.model.EpgEvent;

/** One service column of the magazine view: its reference, name and the events loaded for it. */
public final class TimelineChannel {
    public final Context context;
    public final String reference;
    public final String name;
    public final ArrayList<EpgEvent> events = new ArrayList<>();

    public TimelineChannel(Context context, String reference, String name) {
        this.context = context;
        this.reference = reference;
        this.name = name;
    }

    /**
     * The events that start within the hour beginning at hourStart, in the order they were
     * added. Events without a start are left out.
     */
    public ArrayList<EpgEvent> getEventsAt(Calendar hourStart) {
        long from = hourStart.getTimeInMillis();
        long to = from + 60L * 60L * 1000L;
        ArrayList<EpgEvent> result = new ArrayList<>();
        for (EpgEvent event : events) {
            if (event.start != null && event.start.getTime() >= from && event.start.getTime() < to) {
                result.add(event);
            }
        }
        return result;
    }
}
