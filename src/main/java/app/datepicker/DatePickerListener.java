package app.datepicker;

import java.util.Date;

/**
 * Callback for the buttons of a DatePickerFragment.
 */
public interface DatePickerListener {

    /**
     * Date selected callback.
     *
     * @param tag Dialog tag
     * @param date Date
     */
    void onDateSelected(int tag, Date date);
    
    /**
     * Clear button clicked callback.
     *
     * @param tag Dialog tag
     */
    void onNegativeButtonClicked(int tag);
    
    /**
     * Alternative button clicked callback.
     *
     * @param tag Dialog tag
     */
    void onAltButtonClicked(int tag);
    
}
