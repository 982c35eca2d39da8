/*
 * Drives timer jobs through the app against a receiver started fresh before each test and closed
 * after it. Each result is checked in two places: in the receiver's own timer list, read by
 * stored, and in the app's database rows, read by row after updateTimers. setUp also creates the
 * AppController for the receiver's context before any test step runs. event picks a guide event by
 * title that starts after now, so timers built from it lie in the future. The tests cover adding,
 * renaming a running timer, tuner conflicts, VPS timers, the connection's own rules for writing,
 * deleting and listing, and cleanup of finished timers.
 */
package app.timers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.database.DatabaseHelper;
import app.epg.AppController;
import app.epg.DreamEpgConnection;
import app.model.EpgEvent;
import app.model.ServiceItem;
import app.task.DeleteTimerTask;
import app.task.Task;
import app.task.TimerRequest;

import android.widget.EditText;

import app.dialog.TimerConflictDialog;
import app.main.MainActivity;
import app.main.Preferences;
import de.zenrotec.dreamepg.MainActivityPlayer;
import de.zenrotec.dreamepg.player.R;

import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import receiver.ReceiverStandIn;
import receiver.ReceiverState;
import task.TimerCleanupTask;
import testutil.Jobs;
import testutil.Receiver;

/** Timers: added, listed, deleted and cleaned up on the receiver through the app's tasks. */
@RunWith(RobolectricTestRunner.class)
public class TimerJobTest {
    /**
     * Service reference used as the channel for most timers here; the same string comes back as a
     * stored timer's serviceRef.
     */
    private static final String SPORT = "1:0:19:1003:3F2:1:C00000:0:0:0:";
    private ReceiverStandIn receiver;
    private Context context;

    @Before
    public void setUp() throws Exception {
        receiver = Receiver.start(false);
        // pointAt returns the Context the app uses to reach this receiver; every job and query
        // below runs with it.
        context = Receiver.pointAt(receiver);
        // Called only for its effect and the result is dropped, so the controller exists before
        // the first test step.
        AppController.getInstance(context);
    }

    @After
    public void tearDown() throws Exception {
        receiver.close();
    }

    /**
     * Reads the service's EPG from the connection and returns the first event with this exact
     * title whose start is after the current time, or null; a test that dereferences the result
     * fails with a NullPointerException when there is no match.
     */
    private EpgEvent event(String ref, String title) {
        ServiceItem service = new ServiceItem();
        service.setReference(ref);
        for (EpgEvent e : DreamEpgConnection.getInstance().getEpgEvents(service, false, false))
            if (title.equals(e.getTitle()) && e.start.getTime() > System.currentTimeMillis())
                return e;
        return null;
    }

    /**
     * Searches the receiver's own list, not the app's, and returns the first timer with this exact
     * name or null; a null result proves a timer was never stored or was removed.
     */
    private ReceiverState.Timer stored(String name) {
        for (ReceiverState.Timer t : receiver.state.timers)
            if (t.name.equals(name))
                return t;
        return null;
    }

    /**
     * Second service reference; editorChangesARunningTimer puts its hand-built running event on
     * it.
     */
    private static final String NEWS = "1:0:19:1002:3F1:1:C00000:0:0:0:";

    /**
     * Returns the app's database row for the timer with this title, or null, after refreshing the
     * app's copy of the receiver's timers.
     */
    private TimerEntry row(String title) throws Exception {
        // A timer list read an added timer queued (lane 4) ends first: while it runs, this one is skipped.
        Jobs.run(context, new Task("timer list read", 4) {
        });
        AppController controller = AppController.getInstance(context);
        // The refresh comes before the query so rows added or renamed on the receiver appear in
        // it.
        controller.updateTimers(false, false);
        // Elements are iterated as Object and cast to TimerEntry; the first row whose title
        // matches is returned.
        for (Object e : DatabaseHelper.readTimers(controller.database.queryTimers(0)))
            if (title.equals(((TimerEntry) e).title))
                return (TimerEntry) e;
        return null;
    }

    @Test
    public void editorChangesARunningTimer() throws Exception {
        // A recording that has begun: the change goes to the receiver as a timer change.
        EpgEvent running = new EpgEvent();
        running.setServiceRef(NEWS);
        running.setTitle("Breaking News");
        // The start is 600000 ms (ten minutes) before now and the end 1200000 ms (twenty minutes)
        // after, so the event is running when the timer is added.
        running.setStart(new Date(System.currentTimeMillis() - 600000));
        running.setEnd(new Date(System.currentTimeMillis() + 1200000));
        // This add must succeed first, since the editor below opens the database row this timer
        // produces.
        assertTrue(Jobs.run(context, new TimerRequest("Add timer", running)).success);
        try (ActivityController<MainActivityPlayer> c = Robolectric.buildActivity(MainActivityPlayer.class).setup()) {
            MainActivity activity = c.get();
            // row() refreshes the list and toTimer() turns the row back into an event for the
            // editor.
            activity.findCurrentFragment(false).showTimerEditor(activity, false, row("Breaking News").toTimer());
            // Running pending main-thread work commits the fragment transaction, so
            // findFragmentByTag can find the editor.
            ShadowLooper.idleMainLooper();
            NavigationRequest editor = (NavigationRequest) activity.getFragmentManager().findFragmentByTag("FRAGMENT_TIMER_EDIT");
            ((EditText) editor.getView().findViewById(R.id.editTextName)).setText("Headlines");
            editor.save();
            Jobs.run(context, new TimerRequest("Add timer", null));
        }
        // The old name is gone and the new one is present, so the rename replaced the timer rather
        // than adding a second one.
        assertEquals(null, stored("Breaking News"));
        ReceiverState.Timer t = stored("Headlines");
        // The stored begin is the event's start in Unix seconds, unchanged by the rename.
        assertEquals(running.getBeginUnix(), t.begin);
        assertNotNull(row("Headlines"));
    }

    @Test
    public void conflictOpensTheConflictDialog() throws Exception {
        try (ActivityController<MainActivityPlayer> c = Robolectric.buildActivity(MainActivityPlayer.class).setup()) {
            // Two tuners: a second timer beside "The Detective" fits, a third does not.
            EpgEvent detective = event("1:0:19:1001:3F1:1:C00000:0:0:0:", "The Detective");
            // Built from the detective event, so its times overlap that event; only service and
            // title change.
            EpgEvent film = new EpgEvent(detective);
            film.setServiceRef(SPORT);
            film.setTitle("Overlap");
            assertTrue(Jobs.run(c.get(), new TimerRequest("Add timer", film)).success);
            // The added timer's list read (lane 4) ends before the next add, as a user's next tap
            // comes later; while it runs, the dialog's own read of the list is skipped.
            Jobs.run(c.get(), new Task("timer list read", 4) {
            });
            // The same times on a third service, so this add exceeds the tuners.
            film.setServiceRef("1:0:19:1004:3F2:1:C00000:0:0:0:");
            film.setTitle("Third");
            TimerRequest third = Jobs.run(c.get(), new TimerRequest("Add timer", film));
            assertFalse(third.success);
            // The failed add leaves nothing on the receiver.
            assertEquals(null, stored("Third"));
            // The dialog lists the stored timers the new one collides with, once its list has loaded.
            Jobs.waitFor(() -> {
                TimerConflictDialog dialog = (TimerConflictDialog) c.get().getFragmentManager().findFragmentByTag("fragment_timerconflict_dialog");
                // Two items are the detective's timer and Overlap, both colliding with Third;
                // waitFor keeps polling until the dialog exists and its list has loaded.
                return dialog != null && dialog.adapter.getItemCount() == 2;
            });
        }
    }

    @Test
    public void vpsTimerIsAddedByEventId() throws Exception {
        // Turns on the VPS preference, so the vps flag set on the event below takes effect in the
        // add.
        Preferences.init(context).setBoolean("check_timer_vps", true);
        EpgEvent quiz = event("1:0:19:1001:3F1:1:C00000:0:0:0:", "Quiz Night");
        quiz.vps = true;
        assertTrue(Jobs.run(context, new TimerRequest("Add timer", quiz)).success);
        ReceiverState.Timer t = stored("Quiz Night");
        // A matching event id shows that the timer was placed by the EPG event and not only by its
        // times.
        assertEquals(quiz.eventId, t.eit);
        assertEquals(1, t.vpsEnabled);
    }

    @Test
    public void clientRulesForTimers() throws Exception {
        // The connection is called directly, not through the job runner, so each assertion sees
        // the call's own boolean.
        DreamEpgConnection client = DreamEpgConnection.getInstance();
        // Bouquet data is saved first, so the service name given below can be matched to a
        // reference.
        AppController.getInstance(context).saveBouquetData(0, false, null);
        EpgEvent timer = event(SPORT, "Sport Highlights");
        // Without a reference the service is found by its name; the default movie folder is not sent.
        timer.setServiceRef(null);
        // The name is given in lower case and still resolves to SPORT.
        timer.setServiceName("sport live hd");
        timer.dirname = "/hdd/movie";
        assertTrue(client.writeTimer(timer, context, null, false, false));
        ReceiverState.Timer t = stored("Sport Highlights");
        assertEquals(SPORT, t.serviceRef);
        assertEquals("", t.location);
        timer.setServiceName("No Such Channel");
        // An unknown name resolves to no service, and writeTimer returns false instead of
        // throwing.
        assertFalse(client.writeTimer(timer, context, null, false, false));

        // A timer already gone counts as deleted.
        timer.setServiceRef(SPORT);
        assertTrue(client.deleteTimer(timer));
        // The second delete finds no timer and still returns true.
        assertTrue(client.deleteTimer(timer));
        assertEquals(null, stored("Sport Highlights"));

        // The EPG refresh plugin's timers are not listed.
        receiver.state.timers.get(0).name = "EPGRefresh";
        for (TimerEntry e : client.getTimers(false, false))
            assertFalse("EPGRefresh".equals(e.title));
    }

    @Test
    public void timerIsAddedListedAndDeleted() throws Exception {
        EpgEvent highlights = event(SPORT, "Sport Highlights");
        assertTrue(Jobs.run(context, new TimerRequest("Add timer", highlights)).success);
        ReceiverState.Timer t = stored("Sport Highlights");
        assertNotNull(t);
        assertEquals(SPORT, t.serviceRef);
        // begin is in Unix seconds while getTime is in milliseconds, hence the division: a start
        // of 1000123 ms gives 1000 s.
        assertEquals(highlights.start.getTime() / 1000, t.begin);

        AppController controller = AppController.getInstance(context);
        controller.updateTimers(false, false);
        List<TimerEntry> rows = DatabaseHelper.readTimers(controller.database.queryTimers(0));
        TimerEntry row = null;
        for (TimerEntry e : rows)
            if ("Sport Highlights".equals(e.title))
                row = e;
        assertNotNull(row);
        // The finished timer is not listed.
        assertEquals(3, rows.size());

        // The row, turned back into a timer, is what the delete task sends to the receiver.
        assertTrue(Jobs.run(context, new DeleteTimerTask("Delete timer", row.toTimer(), true)).success);
        assertEquals(null, stored("Sport Highlights"));

        // The finished timer goes with the cleanup; the others stay.
        Jobs.run(context, new TimerCleanupTask("Timer Cleanup", 5));
        // News at the Hour is the finished timer, so it is removed here, and two timers remain
        // after both removals.
        assertEquals(null, stored("News at the Hour"));
        assertEquals(2, receiver.state.timers.size());
    }
}
