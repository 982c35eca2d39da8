package app.datepicker;

import java.util.Date;

/**
 * Receives the time picked in a TimePickerFragment, with the id of the field it is for (the
 * fragment's tag). Implementers override either method; each defaults to the other.
 */
public interface TimeSetListener {
    default void onTimeSet(int viewId, Date time) {
        setTimeText(viewId, time);
    }

    default void setTimeText(int viewId, Date time) {
        onTimeSet(viewId, time);
    }
}
