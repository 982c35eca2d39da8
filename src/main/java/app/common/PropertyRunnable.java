package app.common;

import java.beans.PropertyChangeEvent;
import java.util.Calendar;
import java.util.Date;

import app.epg.AppController;
import app.model.EpgEvent;
import epg.timeline.TimelineFragment;

/** UI-thread work picked by kind for a property-change event: 3 closes the timeline's time dialog and shows the chosen time. */
public final class PropertyRunnable implements Runnable {
    public final Object owner;
    public final PropertyChangeEvent event;
    public final int kind;

    public PropertyRunnable(Object owner, PropertyChangeEvent event, int kind) {
        this.owner = owner;
        this.event = event;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 3:
                TimelineFragment timeline = (TimelineFragment) owner;
                if (timeline.timeDialog != null) {
                    timeline.timeDialog.dismiss();
                }
                // The chosen time comes as a Calendar, a Date or an event whose start is used
                Object value = event.getNewValue();
                Date time = null;
                if (value instanceof Calendar) {
                    time = ((Calendar) value).getTime();
                } else if (value instanceof Date) {
                    time = (Date) value;
                } else if (value instanceof EpgEvent) {
                    time = ((EpgEvent) value).startDate;
                }
                if (time != null && timeline.timelineView != null) {
                    Calendar calendar = Calendar.getInstance(AppController.getConfiguredTimeZone());
                    calendar.setTime(time);
                    timeline.timelineView.setCurrentDate(calendar);
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown kind " + kind);
        }
    }
}
