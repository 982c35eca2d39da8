/*
 * Handles timer alarm broadcasts. Intents marked as a sale are dropped, timer ids 2000 to 2004
 * only reschedule timer alarms, and a CANCEL action removes the notification posted under its
 * timer id. Any other intent posts a recording notification with Show and Hide actions that open
 * MainActivity. That path then schedules a cancel alarm at the recording end and reschedules timer
 * alarms. The timer id is also the notification id and the PendingIntent request code, which ties
 * these steps together.
 */
package de.zenrotec.dreamepg;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import androidx.core.app.NotificationCompat;

import app.database.DatabaseHelper;
import app.epg.AppController;
import app.main.MainActivity;
import app.main.Preferences;

import de.zenrotec.dreamepg.player.R;

import java.util.Date;

public class NotificationAlarmReceiver extends BroadcastReceiver
{
    @Override
    public final void onReceive(Context context, Intent intent)
    {
        // The controller and preferences are set up first so the singletons used below exist even
        // when the broadcast arrives with no activity running.
        AppController.getInstance(context);
        AppController.log("Notification alarm starting", false, false, false);
        Preferences.init(context);

        try
        {
            // A "sale" extra equal to "true" marks an intent that is not a timer alarm, so nothing
            // else runs.
            if ("true".equals(intent.getExtras().getString("sale")))
                return;

            int notificationId = 0;
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // The int extra is turned into a string, any "ID:" prefix is stripped and the rest is
            // parsed back. For example, timerid 42 gives "42" and notification id 42, and a
            // missing extra gives 0.
            String id = "" + intent.getExtras().getInt("timerid");
            AppController.log("Notification alarm timerid " + id, false, false, false);

            if (id != null)
            {
                id = id.replace("ID:", "");

                notificationId = Integer.parseInt(id);
                // Ids 2000 through 2004 reschedule the timer alarms and return without posting or
                // cancelling a notification.
                if (notificationId >= 2000 && notificationId < 2005)
                {
                    AppController.getInstance(context).scheduleTimerAlarms(Integer.valueOf(id));
                    return;
                }
            }

            // Cancel notification
            if ("CANCEL".equals(intent.getExtras().getString("action")))
            {
                AppController.log("Notification alarm CANCEL timerid " + id, false, false, false);
                // Uses the same id that notify is given below, so this removes the notification
                // posted earlier for the timer.
                mNotificationManager.cancel(notificationId);
                AppController.getInstance(context).scheduleTimerAlarms(Integer.valueOf(id));
                return;
            }

            // End
            Date end = null;

            String strEnd = intent.getExtras().getString("end");
            if (strEnd != null)
            {
                // A malformed end string throws here, and the catch at the bottom then skips the
                // whole notification.
                end = DatabaseHelper.getDateTimeParser().parse(intent.getExtras().getString("end"));
            }

            // Main notification
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "default")
                    .setSmallIcon(R.drawable.ic_adjust_white_18dp)
                    .setContentTitle(context.getString(R.string.timer_recording_progress)).setContentText(intent.getExtras().getString("title"));

            NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
            inboxStyle.setBigContentTitle(context.getString(R.string.timer_recording_progress));

            inboxStyle.addLine(intent.getExtras().getString("title"));
            inboxStyle.addLine(intent.getExtras().getString("desc"));

            // The "until" summary appears only when an end time was supplied.
            if (end != null)
                inboxStyle.setSummaryText(context.getString(R.string.timer_until) + " " + DatabaseHelper.getDateTimeWeekdayFormat().format(end));

            mBuilder.setStyle(inboxStyle);

            Intent mainAppIntent = new Intent(context, MainActivity.class);
            mainAppIntent.setAction("INTENT_TIMER");
            mainAppIntent.putExtra("INTENT_TIMER", true);
            mainAppIntent.putExtra("timerid", intent.getExtras().getInt("timerid"));
            mainAppIntent.putExtra("title", intent.getExtras().getString("title"));
            mainAppIntent.putExtra("start", intent.getExtras().getString("start"));

            // A fresh timestamp in INTENTID makes each launch intent carry distinct extras.
            // FLAG_UPDATE_CURRENT then replaces the extras of any pending intent already
            // registered for this request code and action.
            mainAppIntent.putExtra("INTENTID", DatabaseHelper.getDateTimeParser().format(new Date()));

            // On API 31 and above a pending intent must state its mutability, so FLAG_IMMUTABLE is
            // added there.
            PendingIntent piShow = PendingIntent.getActivity(context, notificationId, mainAppIntent,
                    Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
            mBuilder.addAction(R.drawable.ic_view_list_white_18dp, context.getString(R.string.sr_show), piShow);

            mBuilder.setContentIntent(piShow);
            // Tapping the notification does not remove it. It stays until the Hide action runs or
            // a CANCEL intent arrives.
            mBuilder.setAutoCancel(false);

            // Hide notification
            Intent hideMainAppIntent = new Intent(context, MainActivity.class);
            hideMainAppIntent.setAction("INTENT_TIMER_HIDE");
            hideMainAppIntent.putExtra("INTENT_TIMER_HIDE", true);
            hideMainAppIntent.putExtra("timerid", intent.getExtras().getInt("timerid"));
            hideMainAppIntent.putExtra("title", intent.getExtras().getString("title"));
            hideMainAppIntent.putExtra("start", intent.getExtras().getString("start"));

            hideMainAppIntent.putExtra("INTENTID", DatabaseHelper.getDateTimeParser().format(new Date()) + "_HIDE");

            // Shares the request code with piShow but uses a different action, so Android keeps
            // two separate pending intents.
            PendingIntent piHide = PendingIntent.getActivity(context, notificationId, hideMainAppIntent,
                    Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
            mBuilder.addAction(R.drawable.ic_delete_white_18dp, context.getString(R.string.timer_hide), piHide);

            AppController.log("Building notification with ID " + id, false, false, false);
            mNotificationManager.notify(notificationId, mBuilder.build());

            // The cancel alarm is scheduled only when an end time was parsed.
            if (end != null)
                AppController.getInstance(context).scheduleCancelAlarm(notificationId, end);

            // The timer alarms are rescheduled after every notification posted by this path.
            AppController.getInstance(context).scheduleTimerAlarms(Integer.valueOf(id));
        }
        catch (Exception e)
        {
            // Any failure, such as missing extras or a bad number in timerid, is logged with its
            // message only, and no notification is posted.
            AppController.log(new StringBuilder("Exception in NotificationAlarmReceiver: ").append(e.getMessage()).toString(), false, false, false);
        }
    }
}
