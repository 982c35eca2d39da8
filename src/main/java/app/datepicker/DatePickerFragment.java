/*
 * Shows a date picker dialog whose buttons report to a DatePickerListener, passing the fragment's
 * tag as an int. The caller fills the public fields before the dialog is built: the start date via
 * setDateFromString or calendar, the listener and the button labels. onCreateDialog builds a
 * DatePickerDialog from that state. It replaces the positive button so the picked date is read
 * straight from the picker, and adds at most one neutral button, for clear or for the alternative
 * action.
 */
package app.datepicker;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.widget.DatePicker;

import app.database.DatabaseHelper;
import app.dialog.BaseDialogFragment;
import app.epg.AppController;

import app.util.DateParser;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * A fragment class for selecting a date from a simple DatePickerDialog.
 */
public final class DatePickerFragment extends BaseDialogFragment implements
		DatePickerDialog.OnDateSetListener {
	/**
	 * Must be set before any button is pressed, because every button handler calls it directly.
	 */
	public DatePickerListener listener;

	public Calendar calendar;

	public String positiveLabel = "OK";

	/**
	 * When set, it takes the single neutral button slot in preference to altLabel.
	 */
	public String clearLabel;

	public String altLabel;

	/**
	 * Initialize the date from a date string; falls back to the current date
	 * if the string can't be parsed.
	 * 
	 * @param s
	 *            Date string
	 */
	public void setDateFromString(String s) {
		try {
			Date date = DateParser.parse(s, DatabaseHelper.getDateFormat().dateFormat.dateFormat);
			Calendar cal = new GregorianCalendar();
			cal.setTime(date);
			
			calendar = Calendar.getInstance();
			calendar.setTime(date);
		} catch (ParseException e) {
			calendar = Calendar.getInstance();
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Without a preset date, the picker opens on the current date.
		if (calendar == null)
			calendar = Calendar.getInstance();
		
		int year = calendar.get(Calendar.YEAR);
		// MONTH is zero-based, as DatePickerDialog expects, so a March date passes 2 unchanged.
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		
		ContextThemeWrapper contextThemeWrapper = getActivity();
		
		
		// Samsung devices on API 21 or 22 get a Holo dialog theme matching the app's dark or light
		// setting; all others use the activity as the theme context.
		if (android.os.Build.MANUFACTURER.equalsIgnoreCase("samsung")) {
			
			
			boolean brokenSamsungDevice = (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP && android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.LOLLIPOP_MR1);
		    if (brokenSamsungDevice) {
		        AppController.log("Broken Samsung device workaround", false, false, false);
		        boolean darkTheme = AppController.getInstance(getActivity()).isDarkTheme();
		        if (darkTheme)
		        	contextThemeWrapper = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Dialog);
		        else
		        	contextThemeWrapper = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog);
		    }
		}
		
		final DatePickerDialog datePickerDialog = new DatePickerDialog(contextThemeWrapper, this, year, month, day);

		AppController.fixDialogBackground(datePickerDialog);
		
		// The positive button reads year, month and day into a fresh Calendar, so the time of day
		// is the moment of the click, not midnight; onDateSet stays empty because this handler
		// reports the date.
		datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, this.positiveLabel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (datePickerDialog != null) {
				    DatePicker datePicker = datePickerDialog.getDatePicker();
				    
				    Calendar calendar = Calendar.getInstance();
				    calendar.set(Calendar.YEAR, datePicker.getYear());
				    calendar.set(Calendar.MONTH, datePicker.getMonth());
				    calendar.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());
				    Date date = calendar.getTime();
				    
				    // getTag() must hold an integer string, or parseInt throws
				    // NumberFormatException; the neutral button handlers have the same
				    // requirement.
				    listener.onDateSelected(Integer.parseInt(getTag()), date);
				}
			}

		});
		
		// If both labels are set, clearLabel is used and altLabel gets no button.
		if (clearLabel != null) {
			datePickerDialog.setButton(DialogInterface.BUTTON_NEUTRAL, this.clearLabel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					listener.onNegativeButtonClicked(Integer.parseInt(getTag()));
				}

			});
		} else if (altLabel != null) {
			datePickerDialog.setButton(DialogInterface.BUTTON_NEUTRAL, this.altLabel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					listener.onAltButtonClicked(Integer.parseInt(getTag()));
				}

			});
		}

		return datePickerDialog;
	}

	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) { 
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
	    super.onDismiss(dialog);
	}
	
}
