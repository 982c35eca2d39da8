package app.autotimer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import app.epg.AppController;
import app.epg.DreamEpgConnection;
import app.parser.AutotimerParser;
import app.task.AddAutotimerTask;
import app.task.ChangeAutotimerTask;
import app.task.DeleteAutotimerTask;
import app.task.ParseAutotimerTask;
import app.task.RefreshAutotimerTask;
import de.zenrotec.dreamepg.MainActivityPlayer;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import receiver.ReceiverStandIn;
import receiver.ReceiverState;
import testutil.Jobs;
import testutil.Receiver;

/** Autotimers: read into SQLite, added, changed, removed and parsed on the receiver through the app's tasks. */
@RunWith(RobolectricTestRunner.class)
public class AutotimerJobTest {
    private ReceiverStandIn receiver;
    private Context context;

    @Before
    public void setUp() throws Exception {
        receiver = Receiver.start(false);
        // pointAt needs the started receiver and returns the context that the app's singletons are
        // set up with.
        context = Receiver.pointAt(receiver);
    }

    @After
    public void tearDown() throws Exception {
        receiver.close();
    }

    /** The stored autotimers, name to match. */
    private Map<String, String> rows() {
        // Keyed by title with "match#aid" as value, e.g. "Detective" maps to "The Detective#1"; a
        // repeated title keeps only the last row read.
        Map<String, String> rows = new HashMap<>();
        try (Cursor c = AppController.getInstance(context).database.getAutotimerCursor()) {
            while (c.moveToNext())
                rows.put(c.getString(c.getColumnIndex("title")), c.getString(c.getColumnIndex("match")) + "#" + c.getString(c.getColumnIndex("aid")));
        }
        return rows;
    }

    /**
     * Matches the name attribute exactly and returns null when the receiver holds no such
     * autotimer.
     */
    private ReceiverState.AutoTimer onReceiver(String name) {
        for (ReceiverState.AutoTimer a : receiver.state.autotimers)
            if (name.equals(a.attrs.get("name")))
                return a;
        return null;
    }

    /** An autotimer as the app reads it from the receiver's list. */
    private static AutoTimer received(String name) {
        // Each call sends a new request, so the result shows the receiver's current list; null
        // when no title matches.
        for (Object o : DreamEpgConnection.getInstance().requestXml("/autotimer", new AutotimerParser()))
            if (name.equals(((AutoTimer) o).getTitle()))
                return (AutoTimer) o;
        return null;
    }

    @Test
    public void autotimersAreAddedChangedParsedAndRemoved() throws Exception {
        try (ActivityController<MainActivityPlayer> c = Robolectric.buildActivity(MainActivityPlayer.class).setup()) {
            Context a = c.get();
            assertTrue(Jobs.run(a, new RefreshAutotimerTask(true)).success);
            assertEquals("The Detective#1", rows().get("Detective"));
            assertEquals(2, rows().size());
            // The timer screen's autotimer tab lists them.
            app.timers.TimerFragment screen = (app.timers.TimerFragment) c.get().showFragment(new app.timers.TimerFragment(), "TIMER", false);
            int tab = app.timers.TimerPagerAdapter.tabIndexToType(3);
            // Waits because the tab's page and its adapter are filled asynchronously after the
            // fragment is shown.
            assertTrue(Jobs.await(() -> screen.pagerAdapter.getPage(tab) != null && ((app.timers.AutoTimerAdapter) screen.pagerAdapter.getPage(tab)).getItemCount() == 2));
            assertEquals("Detective", ((app.timers.AutoTimerAdapter) screen.pagerAdapter.getPage(tab)).getItem(0, false).getTitle());

            AutoTimer sport = new AutoTimer();
            sport.setTitle("Highlights");
            sport.setMatch("Sport Highlights");
            sport.services.add("1:0:19:1003:3F2:1:C00000:0:0:0:");
            // Counted before the add, so the later wait can see timers that parsing the new
            // autotimer creates.
            int timers = receiver.state.timers.size();
            assertTrue(Jobs.run(a, new AddAutotimerTask(sport)).success);
            ReceiverState.AutoTimer added = onReceiver("Highlights");
            assertEquals("Sport Highlights", added.attrs.get("match"));
            assertEquals("[1:0:19:1003:3F2:1:C00000:0:0:0:]", added.services.toString());
            // The add refreshes the list and parses: the receiver records the matches.
            assertTrue(Jobs.await(() -> rows().containsKey("Highlights") && receiver.state.timers.size() > timers));

            AutoTimer old = received("Highlights");
            // The copy is edited while old stays as it was, so the change task gets both the new
            // values and the original.
            AutoTimer changed = new AutoTimer(old);
            changed.setMatch("Highlights");
            changed.setEnabled("0");
            assertTrue(Jobs.run(a, new ChangeAutotimerTask(changed, old)).success);
            assertEquals("Highlights", onReceiver("Highlights").attrs.get("match"));
            // The enabled value "0" reaches the receiver as "no".
            assertEquals("no", onReceiver("Highlights").attrs.get("enabled"));
            assertEquals("Highlights#" + old.aid, rows().get("Highlights"));
            // Still three (two from the start plus Highlights): the change edits in place and adds
            // nothing.
            assertEquals(3, receiver.state.autotimers.size());

            assertTrue(Jobs.run(a, new DeleteAutotimerTask("Delete autotimer", old)).success);
            assertEquals(null, onReceiver("Highlights"));
            assertEquals(null, rows().get("Highlights"));
        }
    }

    @Test
    public void editRequestRules() {
        DreamEpgConnection client = DreamEpgConnection.getInstance();
        AutoTimer football = received("Football");
        // A location gets its closing slash; the exclude filter goes back as "!title".
        football.location = " /media/hdd/movie/Series ";
        assertEquals("Highlights", football.getNegativeFilters().get(0).value);
        assertTrue(client.saveAutoTimer(football, football));
        ReceiverState.AutoTimer a = onReceiver("Football");
        // The surrounding spaces are gone and a slash is added to the location set above.
        assertEquals("/media/hdd/movie/Series/", a.attrs.get("location"));
        assertEquals("[exclude, title, Highlights]", java.util.Arrays.toString(a.filters.get(0)));
        // A bare slash is no location; an autotimer without id is a new one.
        football.location = "/";
        football.setId("");
        assertTrue(client.saveAutoTimer(football, null));
        assertEquals(3, receiver.state.autotimers.size());
        // The new autotimer is appended third, and the bare slash sends no location attribute.
        assertEquals(null, receiver.state.autotimers.get(2).attrs.get("location"));

        // Removing an unknown autotimer fails with the receiver's text.
        football.setId("99");
        // An id the receiver does not hold makes the remove fail, and getLastResult keeps the
        // receiver's message.
        assertFalse(client.removeAutoTimer(football));
        assertEquals("AutoTimer 99 not found", client.getLastResult());
    }
}
