/*
 * Checks that a timer recording now gets a notification from its NOTIFY alarm, and that the CANCEL
 * alarm removes it. The test stores a running event as a timer through the app's task queue and
 * refreshes the timers. It then fires the scheduled alarms found in Robolectric's AlarmManager
 * shadow. The notification's title and text are checked, and so are its two actions: one opens the
 * timer list and the other clears it. Last, the notification is posted again and removed by the
 * end alarm.
 */
package de.zenrotec.dreamepg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import app.epg.AppController;
import app.model.EpgEvent;
import app.task.TimerRequest;
import app.timers.TimerFragment;
import app.timers.TimerListAdapter;
import app.timers.TimerPagerAdapter;
import de.zenrotec.dreamepg.player.R;

import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import receiver.ReceiverStandIn;
import testutil.Jobs;
import testutil.Receiver;

/** Recording in progress: a stored timer's alarm posts the notification, its end alarm removes it. */
@RunWith(RobolectricTestRunner.class)
public class RecordingNotificationTest {
    private ReceiverStandIn receiver;
    private Context context;

    @Before
    public void setUp() throws Exception {
        // No SSH port: this test uses only the web, FTP and stream ports.
        receiver = Receiver.start(false);
        context = Receiver.pointAt(receiver);
        // Creates the controller on this test's context before any task or alarm code asks for it.
        AppController.getInstance(context);
    }

    @After
    public void tearDown() throws Exception {
        receiver.close();
    }

    /** Fires the scheduled alarm whose intent carries this action. */
    private Intent fire(String action) throws Exception {
        // Scans every alarm the shadow holds and fires the first one whose saved intent has a
        // matching "action" extra; returns null if none matches.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            PendingIntent operation = alarm.operation;
            Intent intent = shadowOf(operation).getSavedIntent();
            if (action.equals(intent.getStringExtra("action"))) {
                operation.send();
                // send() only queues the broadcast; idling the main looper lets the receiver run
                // before the caller checks notifications.
                ShadowLooper.idleMainLooper();
                return intent;
            }
        }
        return null;
    }

    @Test
    public void runningRecordingIsNotifiedUntilItsEnd() throws Exception {
        // This player turns timer alarms off (version code 10); the versions with alarms schedule them.
        AppController.alarmsDisabled = false;
        EpgEvent running = new EpgEvent();
        running.setServiceRef("1:0:19:1002:3F1:1:C00000:0:0:0:");
        running.setTitle("Breaking News");
        // Started 600000 ms (10 min) ago and ends in 1200000 ms (20 min), so the recording is in
        // progress when the alarms fire.
        running.setStart(new Date(System.currentTimeMillis() - 600000));
        running.setEnd(new Date(System.currentTimeMillis() + 1200000));
        // Jobs.run returns only after the task's result has run on the main thread, so the timer
        // is stored before the update below.
        assertTrue(Jobs.run(context, new TimerRequest("Add timer", running)).success);
        AppController.getInstance(context).updateTimers(false, false);

        Intent alarm = fire("NOTIFY");
        assertNotNull(alarm);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification id is the alarm's "timerid" extra (0 if the extra is missing).
        Notification n = shadowOf(manager).getNotification(alarm.getIntExtra("timerid", 0));
        assertEquals(context.getString(R.string.timer_recording_progress), n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Breaking News", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Its show action opens the timer list, where the recording is listed.
        Intent show = shadowOf(n.actions[0].actionIntent).getSavedIntent();
        // Closing the controller at the end of the try block ends the activity, so the next start
        // gets a fresh screen.
        try (ActivityController<MainActivityPlayer> c = Robolectric.buildActivity(MainActivityPlayer.class, show).setup()) {
            ShadowLooper.idleMainLooper();
            TimerPagerAdapter tabs = ((TimerFragment) c.get().getFragmentManager().findFragmentByTag("TIMER")).pagerAdapter;
            // The timer tab loads in the background: wait both for its page to exist and for its
            // three items, then expect the new recording first.
            assertTrue(Jobs.await(() -> tabs.getPage(TimerPagerAdapter.tabIndexToType(2)) != null
                    && ((TimerListAdapter) tabs.getPage(TimerPagerAdapter.tabIndexToType(2))).getItemCount() == 3));
            TimerListAdapter timers = (TimerListAdapter) tabs.getPage(TimerPagerAdapter.tabIndexToType(2));
            assertEquals("Breaking News", timers.getItem(0, false).getTitle());
        }

        // Its hide action opens the main screen, which removes it.
        Intent hide = shadowOf(n.actions[1].actionIntent).getSavedIntent();
        // Just starting the screen from the hide intent must clear the notification; no click is
        // needed.
        try (ActivityController<MainActivityPlayer> c = Robolectric.buildActivity(MainActivityPlayer.class, hide).setup()) {
            assertEquals(0, shadowOf(manager).size());
        }

        // Posted again, the end of the recording removes it.
        fire("NOTIFY");
        assertEquals(1, shadowOf(manager).size());
        assertNotNull(fire("CANCEL"));
        assertEquals(0, shadowOf(manager).size());
    }
}
