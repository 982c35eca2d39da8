/*
 * Dialog preference that lets the user pick an hour and minute with a TimePicker and stores the
 * result as epoch milliseconds. One GregorianCalendar holds the current value. onSetInitialValue
 * loads it from storage or the XML default, onBindDialogView copies it into the picker, and
 * onDialogClosed writes the picked time back. The new time is persisted only if the change
 * listener accepts it.
 */
package de.zenrotec.dreamepg;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TimePicker;

import app.database.DatabaseHelper;
import app.util.DateParser;

import de.zenrotec.dreamepg.player.R;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class TimePreference extends DialogPreference
{
/**
 * Starts at the time the preference is created. The dialog changes only the hour and minute, so a
 * stored date keeps its day: a value at 07:00 set to 09:30 stays on the same day.
 */
public final GregorianCalendar calendar;
/**
 * Null until onCreateDialogView runs, which happens before onBindDialogView fills it.
 */
public TimePicker timePicker = null;

public TimePreference(Context context)
{
    this(context, null);
}

@Override
public final Object onGetDefaultValue(TypedArray a, int index)
{
    // The XML default is read as a string and parsed later in onSetInitialValue.
    return a.getString(index);
}

@Override
public final void onBindDialogView(View view)
{
    super.onBindDialogView(view);
    timePicker.setCurrentHour(Integer.valueOf(calendar.get(Calendar.HOUR_OF_DAY)));
    timePicker.setCurrentMinute(Integer.valueOf(calendar.get(Calendar.MINUTE)));
}

@Override
public final View onCreateDialogView()
{
    timePicker = new TimePicker(getContext());
    timePicker.setIs24HourView(DateFormat.is24HourFormat(getContext()));
    return timePicker;
}

@Override
public final void onDialogClosed(boolean restoreValue)
{
    super.onDialogClosed(restoreValue);
    if (restoreValue)
    {
        // Clearing focus first makes the picker commit a value still being typed before it is
        // read.
        timePicker.clearFocus();
        long previousMillis = calendar.getTimeInMillis();
        calendar.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour().intValue());
        calendar.set(Calendar.MINUTE, timePicker.getCurrentMinute().intValue());
        setSummary(getSummary());

        // The listener sees the new millis before anything is stored. If it refuses, the calendar
        // goes back to previousMillis, so picking 21:30 over 08:15 leaves 08:15.
        if (callChangeListener(Long.valueOf(calendar.getTimeInMillis())))
        {
            persistLong(calendar.getTimeInMillis());
            notifyChanged();
        }
        else
        {
            calendar.setTimeInMillis(previousMillis);
        }
    }
}

@Override
public final void onSetInitialValue(boolean restoreValue, Object defaultValue)
{
    if (restoreValue)
    {
        if (defaultValue == null)
        {
            // With no default, a missing stored value falls back to the current time.
            calendar.setTimeInMillis(getPersistedLong(System.currentTimeMillis()));
        }
        else
        {
            // With a default present, the stored string, or else the default string, is parsed as
            // milliseconds.
            calendar.setTimeInMillis(Long.parseLong(getPersistedString((String)defaultValue)));
        }
    }
    else if (defaultValue == null)
    {
        calendar.setTimeInMillis(System.currentTimeMillis());
    }
    else
    {
        try
        {
            if (false)
            {
                throw (ParseException) null;
            }
            // Parses the XML default with the app's time format pattern. If parsing fails, the
            // calendar keeps the time it was created with.
            Date date = DateParser.parseDate((String)defaultValue, DatabaseHelper.getTimeFormat().formatter.pattern);
            calendar.setTimeInMillis(date.getTime());
        }
        catch (ParseException e)
        {
        }
    }

    setSummary(getSummary());
}

public TimePreference(Context context, AttributeSet attrs)
{
    this(context, attrs, 0);
}

public TimePreference(Context context, AttributeSet attrs, int defStyle)
{
    super(context, attrs);

    // The dialog buttons use the app's own OK and cancel strings.
    this.setPositiveButtonText(R.string.ok);
    this.setNegativeButtonText(R.string.cancel);

    calendar = new GregorianCalendar();
}
}
