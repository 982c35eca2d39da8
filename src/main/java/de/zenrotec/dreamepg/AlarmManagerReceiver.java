/*
 * Reacts to boot, clock and timezone broadcasts by rebuilding the app's scheduled alarms. Every
 * path ends in setupAlarm. setupAlarm cancels the PendingIntent for the given request code, and if
 * updates are enabled it computes the next data-update time and sets an exact alarm that fires
 * AlarmReceiver. It also re-registers a daily widget refresh. Request code 123 is used for the
 * regular update alarm and 124 for a one-off retry. The preferences last_autoupdate and
 * next_autoupdate are shared with checkResumeUpdate, which reads them on boot to decide whether a
 * retry is needed instead of a normal reschedule.
 */
package de.zenrotec.dreamepg;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import app.database.DatabaseHelper;
import app.epg.AppController;
import app.main.AutoProfileSwitcher;
import app.main.Preferences;
import app.widget.PrimeWidgetProvider;

import app.util.DateParser;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

// This is receiver for system broadcasts like boot completed, time changed
// and timezone changed
public class AlarmManagerReceiver extends BroadcastReceiver 
{
	
	/**
	 * Returns false when it has scheduled a retry alarm one minute from now, and true otherwise.
	 * The boot handler only does a normal reschedule on true.
	 */
	public static boolean checkResumeUpdate(final Context context)
	{
		// if checked for re-running failed updates
		if (Preferences.init(context).getBoolean2("check_resumeupdate", true))
		{
			boolean lastUpdateFailed = Preferences.init(context).getBoolean2("lastUpdateFailed", false);
			// The failure flag is cleared as soon as it is read, so one reported failure triggers
			// at most one retry from this check.
			Preferences.init(context).setBoolean("lastUpdateFailed", false);

			final String lastAutoupdate = Preferences.init(context).getString2("last_autoupdate", null);
			final String nextAutoupdate = Preferences.init(context).getString2("next_autoupdate", null);
			AppController.log("Last update: "+lastAutoupdate+" Next update: "+nextAutoupdate, false, false, false);

			// The staleness checks below run only when both timestamps are present. A parse
			// failure skips them and leaves the decision to the stored flag.
			if (!lastUpdateFailed && nextAutoupdate != null && nextAutoupdate.length() > 0 && lastAutoupdate != null && lastAutoupdate.length() > 0)
			{
				// Check whether a scheduled update was missed or the last update is too old
				try
				{
					final Date dateNextAutoUpdate = DatabaseHelper.getDateTimeParser().parse(nextAutoupdate);
					Date dateLastAutoupdate = DatabaseHelper.getDateTimeParser().parse(lastAutoupdate);
					Date now = new Date();
					// A missed update means the last run predates the scheduled one and the
					// scheduled time is already in the past.
					if (dateLastAutoupdate.before(dateNextAutoUpdate) && dateNextAutoUpdate.before(now))
					{
						AppController.log("Skipped update. Retrying.", false, false, false);
						lastUpdateFailed = true;
					}

					Calendar cal = Calendar.getInstance();
					// Example: with an interval of "1", days is 2. A next update on the 10th at
					// 08:00 sets the cutoff to the 8th with hour, minute and millisecond cleared,
					// and a last update before that counts as too old.
					int days = Integer.parseInt(Preferences.init(context).getString2("update_interval", "0"))+1;
					cal.setTime(dateNextAutoUpdate);
					cal.add(Calendar.DAY_OF_YEAR, -1*days);
					cal.set(Calendar.MILLISECOND, 0);
					cal.set(Calendar.HOUR_OF_DAY, 0);
					cal.set(Calendar.MINUTE, 0);

					if (dateLastAutoupdate.getTime() < cal.getTimeInMillis())
					{
						AppController.log("Last update too old. Retrying.", false, false, false);
						lastUpdateFailed = true;
					}
				}
				catch (final ParseException e)
				{
					// Ignore this, it is just a sanity check
				}
			}

			if (lastUpdateFailed)
			{
				AppController.log("Last update failed. Trying again", false, false, false);
				final Calendar calendar = Calendar.getInstance();
				calendar.add(Calendar.MINUTE, 1);

				Preferences.init(context).setBoolean("resumedUpdate", true);

				// Request code 124 keeps this retry PendingIntent separate from the regular 123
				// one, so scheduling the retry does not cancel the regular alarm.
				setupAlarm(context, Preferences.init(context).getBoolean2("check_dataupdate", Boolean.valueOf(false)), Preferences.init(context).getString2("update_interval", "0"), calendar.getTimeInMillis(), false, 124);
				return false;
			}
		}
        return true;
	}

    public static void rescheduleAlarms(Context context)
    {
        // Rebuilds the regular alarm from the stored enabled flag, interval and update time.
        // Passing add as false means no extra interval is added to a time that is still ahead.
        scheduleAlarm(context, Preferences.init(context).getBoolean2("check_dataupdate", Boolean.valueOf(false)), Preferences.init(context).getString2("update_interval", "0"), Preferences.init(context).getLong2("update_time", 0), false);
    }
	
	/**
	 * The cancel step always runs, even when enabled is false, so calling with enabled off removes
	 * the pending update alarm for this request code.
	 */
	@TargetApi(19)
	public static void setupAlarm(final Context context, final boolean enabled, final String interval, final long time, final boolean add, final int requestCode)
	{
        AppController.log("Alarm: setupAlarm: Time: "+time+" Enabled: "+enabled+" Interval: "+interval, false, false, false);
        
        final AlarmManager mgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent;
        Intent intent;
        
        intent = new Intent(context, AlarmReceiver.class);
        pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent,
        		Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_IMMUTABLE|PendingIntent.FLAG_UPDATE_CURRENT: PendingIntent.FLAG_UPDATE_CURRENT);
       
        try
        {
			mgr.cancel(pendingIntent);
        }
        catch (final Exception e)
        {
        	//Ignore
        }
        
		if (enabled)
		{
	        final Calendar oCalendarNow = Calendar.getInstance();
	        final Calendar oCalendar = Calendar.getInstance();
	        
	        oCalendar.setTimeInMillis(time);
	        
	        // An empty interval sets no update alarm, even when updates are enabled.
	        if (interval.length() > 0)
	        {
	        	int days = Integer.parseInt(interval)+1;

	            Calendar oCalendarUpdate;
	            Calendar oCalendarLast = Calendar.getInstance();
	            Calendar oCalendarCompare;
            	// The candidate time is today at the stored hour and minute. Seconds are zeroed;
            	// milliseconds are not changed here.
            	oCalendarCompare = Calendar.getInstance();
            	oCalendarCompare.set(Calendar.HOUR_OF_DAY, oCalendar.get(Calendar.HOUR_OF_DAY));
            	oCalendarCompare.set(Calendar.MINUTE, oCalendar.get(Calendar.MINUTE));
            	oCalendarCompare.set(Calendar.SECOND, 0);
            	
            	// oCalendarUpdate and oCalendarCompare are the same object, so each adjustment
            	// below moves the candidate itself.
            	oCalendarUpdate = oCalendarCompare;
            	String lastUpdateString = Preferences.init(context).getString2("last_autoupdate", "");
            	if (lastUpdateString != null && lastUpdateString.length() > 0)
            	{
                    try
                    {
						final Date oLastUpdate = DateParser.parse(lastUpdateString, DatabaseHelper.getDateTimeParser().dateFormat.pattern);
						oCalendarLast.setTime(oLastUpdate);
						
						// The extra interval is added only when the stored last-update time
						// parses. A parse failure skips this step.
						if (add)
							oCalendarUpdate.add(Calendar.DAY_OF_YEAR, days);
                    }
                    catch (final ParseException e)
                    {
                    	// Ignore this, it is just a sanity check
                    }
	            }
            	
                // Example: with interval "0", days is 1. A stored 03:00 checked at 10:00 has
                // passed today, so the alarm moves to 03:00 tomorrow.
                if (!oCalendarUpdate.after(oCalendarNow))
            	{
            		// Next update time has already passed
            		oCalendarUpdate.add(Calendar.DAY_OF_YEAR, days);
            	}
                
				PendingIntent pendingIntentAlarm;
				
				Intent intentAlarm;
		        
				intentAlarm = new Intent(context, AlarmReceiver.class);
				// The intent and request code match the ones cancelled above, so this alarm
				// replaces any earlier one. Android 12 (API 31) and later require a mutability
				// flag on PendingIntents.
				pendingIntentAlarm = PendingIntent.getBroadcast(context, requestCode, intentAlarm, 
						Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_IMMUTABLE|PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT);
				
	            String logMessage = "Alarm: Setting up data update alarm to: "+DatabaseHelper.getDateTimeParser().format(oCalendarUpdate.getTime())+": Receiver: "+AlarmReceiver.class;
	            AppController.log(logMessage, false, false, false);
	            
		        AppController.setExactAlarm(mgr, oCalendarUpdate.getTime(), pendingIntentAlarm);
				
				// checkResumeUpdate later reads this value to detect a missed update.
				Preferences.init(context).setString("next_autoupdate", DatabaseHelper.getDateTimeParser().format(oCalendarUpdate.getTime()));
	        }
		}
		
		// Re-register widget-update alarm
        final Intent iWidget = new Intent(context, PrimeWidgetProvider.class);
        // The widget refresh is registered on every call, whether or not data updates are enabled,
        // and it uses request code 0.
        iWidget.setAction("de.zenrotec.dreamepg.widget.prime.REFRESH_WIDGETS");
        
        PendingIntent pendingintentWidget = PendingIntent.getBroadcast(context, 0, iWidget, Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_IMMUTABLE : 0);
        
        Calendar updateTime = Calendar.getInstance();
        updateTime.add(Calendar.DAY_OF_YEAR, 1);
        updateTime.set(Calendar.HOUR_OF_DAY, 0);
        updateTime.set(Calendar.MINUTE, 10);
                
        // RTC starts at 00:10 tomorrow and repeats daily without waking the device.
        mgr.setRepeating(AlarmManager.RTC, updateTime.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingintentWidget);
    	
        AppController.getInstance(context).saveLocations(time, "SET_ALARM");
	}

	/**
	 * Only the boot event checks whether an update must be retried. Time and timezone changes
	 * always reschedule directly.
	 */
	@Override
	public void onReceive(final Context context, final Intent intent) 
	{ 		
			final String action = intent.getAction();
			if (Intent.ACTION_BOOT_COMPLETED.equals(action))
			{
				AppController.log("Alarm: AlarmManagerReceiver: Received boot complete event", false, false, false);
				
				// Reinitialize profile switcher
				AutoProfileSwitcher.getInstance(context);
				
				// Reinitialize update alarm
				if (checkResumeUpdate(context))
					rescheduleAlarms(context); 
				
				// Timer alarms are rescheduled after a boot no matter which branch
				// checkResumeUpdate took.
				AppController.getInstance(context).scheduleTimerAlarms(null);
			}
			else  if (Intent.ACTION_TIME_CHANGED.equals(action))
			{
				AppController.log("Alarm: AlarmManagerReceiver: Received time change event", false, false, false);
			    rescheduleAlarms(context);    
			}
			else  if (Intent.ACTION_TIMEZONE_CHANGED.equals(action))
			{
				AppController.log("AlarmManagerReceiver: Received timezone change event", false, false, false);
			    rescheduleAlarms(context);    
			}
	}

    /**
     * Sets the regular update alarm, using request code 123.
     */
    public static void scheduleAlarm(final Context context, final boolean enabled, final String interval, final long time, final boolean add)
    {
    	setupAlarm(context, enabled, interval, time, add, 123);
    }
}
