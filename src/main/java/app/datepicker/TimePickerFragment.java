package app.datepicker;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import app.database.DatabaseHelper;
import app.dialog.BaseDialogFragment;
import app.epg.AppController;
import app.util.DateParser;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

/**
 * A fragment for picking a time of day in a TimePickerDialog. The picked time goes to the listener
 * with this fragment's tag, which must parse as an int (the id of the field it is for).
 */
public final class TimePickerFragment extends BaseDialogFragment implements TimePickerDialog.OnTimeSetListener {
	public TimeSetListener listener;

	/**
	 * When null, the dialog opens on the current time.
	 */
	public Calendar calendar;

	/**
	 * Initialises the time from a time string in the app's time format; falls back to the current
	 * time if the string can't be parsed.
	 */
	public void setTimeFromString(String s) {
		calendar = Calendar.getInstance();
		try {
			Date date = DateParser.parse(s, DatabaseHelper.getTimeFormat().config.locale);
			Calendar parsed = Calendar.getInstance();
			parsed.setTime(date);
			calendar.set(Calendar.HOUR_OF_DAY, parsed.get(Calendar.HOUR_OF_DAY));
			calendar.set(Calendar.MINUTE, parsed.get(Calendar.MINUTE));
		} catch (ParseException e) {
			// current time
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		if (calendar == null)
			calendar = Calendar.getInstance();

		TimePickerDialog dialog = new TimePickerDialog(getSafeActivity(), this, calendar.get(Calendar.HOUR_OF_DAY),
				calendar.get(Calendar.MINUTE), DateFormat.is24HourFormat(getSafeActivity()));
		AppController.fixDialogBackground(dialog);
		return dialog;
	}

	/**
	 * The picked time on today's date, seconds cleared.
	 */
	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		Calendar picked = Calendar.getInstance();
		picked.set(Calendar.HOUR_OF_DAY, hourOfDay);
		picked.set(Calendar.MINUTE, minute);
		picked.set(Calendar.SECOND, 0);
		picked.set(Calendar.MILLISECOND, 0);
		if (listener != null)
			listener.onTimeSet(Integer.parseInt(getTag()), picked.getTime());
	}
}
