package app.epg.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.PreferenceFragment;
import android.widget.EditText;
import android.widget.ListView;

import app.epg.AppController;
import app.main.MainActivity;
import app.main.Preferences;
import app.task.DelayedJob;
import app.task.TaskRequest;
import de.zenrotec.dreamepg.PlayerSettingsActivity;
import de.zenrotec.dreamepg.player.R;
import de.zenrotec.dreamepg.MainActivityPlayer;

import java.util.ArrayList;
import java.util.Collections;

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
import testutil.Jobs;
import testutil.Receiver;

/** Search over the stored EPG, and saved searches that notify their matches after a data update. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobTest {
    private ReceiverStandIn receiver;
    private Context context;
    private AppController controller;

    @Before
    public void setUp() throws Exception {
        receiver = Receiver.start(false);
        context = Receiver.pointAt(receiver);
        controller = Jobs.fillEpg(context);
    }

    @After
    public void tearDown() throws Exception {
        receiver.close();
    }

    /** The receiver's events whose title holds the text, still to begin or (with running) not yet ended. */
    private int upcoming(String text, boolean running) {
        int n = 0;
        long now = System.currentTimeMillis() / 1000;
        for (ReceiverState.Event e : receiver.state.events)
            if (e.title.contains(text) && (running ? e.start + e.duration : e.start) > now)
                n++;
        return n;
    }

    @Test
    public void searchListsMatchingEvents() throws Exception {
        try (ActivityController<MainActivityPlayer> c = Jobs.startMain(null)) {
            MainActivity activity = c.get();
            // A data update after the start's now/next reading.
            Jobs.fillEpg(context);
            activity.showSearchFragment(0, "News");
            ShadowLooper.idleMainLooper();
            PagerState pages = ((SearchFragment) activity.getFragmentManager().findFragmentByTag("SEARCH")).adapter;
            assertTrue(Jobs.await(() -> pages.getPage(0) != null && ((EventSearchAdapter) pages.getPage(0)).getItemCount() > 0));
            EventSearchAdapter events = (EventSearchAdapter) pages.getPage(0);
            assertEquals(upcoming("News", true), events.getItemCount());
            // The rows of the loaded first page.
            for (int i = 0; events.getItem(i, false) != null; i++)
                assertTrue(events.getItem(i, false).getTitle().contains("News"));

            // The services tab, swiped to, lists the services whose name holds the text.
            pages.pager.setCurrentItem(1);
            assertTrue(Jobs.await(() -> pages.getPage(1) != null && ((ServiceSearchAdapter) pages.getPage(1)).getItemCount() > 0));
            ServiceSearchAdapter services = (ServiceSearchAdapter) pages.getPage(1);
            for (int i = 0; i < services.getItemCount(); i++)
                assertEquals("News 24", services.getItem(i, false).getServiceName());
        }
    }

    /** Settings, Miscellaneous, New saved search: the dialog stores the text the user types. */
    private static void newSavedSearch(String text) throws Exception {
        try (ActivityController<PlayerSettingsActivity> c = Robolectric.buildActivity(PlayerSettingsActivity.class).setup()) {
            PreferenceFragment misc = Jobs.settingsPage(c.get(), R.string.misc_prefs);
            Jobs.tap(misc, misc.findPreference("button_customsearch"));
            AlertDialog dialog = (AlertDialog) ((DialogFragment) c.get().getFragmentManager().findFragmentByTag("fragment_search_dialog")).getDialog();
            ((EditText) shadowOf(dialog).getView()).setText(text);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
    }

    @Test
    public void savedSearchNotifiesItsMatchesOnce() throws Exception {
        newSavedSearch("Detective");
        newSavedSearch("Quiz");

        // The end of a data update runs the saved searches: each notifies its own matches.
        Preferences.init(context).setString("updateStatus", "Started");
        Jobs.run(context, new TaskRequest("DATA_UPDATE_FINISHED", 5, false, -1));
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(2, shadowOf(manager).size());
        Notification n = null;
        for (Notification each : shadowOf(manager).getAllNotifications()) {
            String title = each.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
            String name = title.endsWith("Detective") ? "Detective" : "Quiz";
            assertTrue(title.endsWith(name));
            assertEquals(upcoming(name, false) + " new events found", each.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
            if (name.equals("Detective"))
                n = each;
        }

        // Matches already notified are not reported again.
        manager.cancelAll();
        controller.executeSearchRequests(context);
        assertEquals(0, shadowOf(manager).size());

        // Tapping it opens the saved searches, the page of this one listing its matches.
        android.content.Intent open = shadowOf(n.contentIntent).getSavedIntent();
        try (ActivityController<MainActivityPlayer> c = Jobs.startMain(open)) {
            // A data update after the start's now/next reading.
            Jobs.fillEpg(context);
            SearchRequestPagerAdapter pages = ((SearchRequestFragment) c.get().getFragmentManager().findFragmentByTag("SEARCHREQUEST")).adapter;
            assertEquals("Detective", pages.getPageTitle(1));
            // Swiped to the saved search's page.
            pages.pager.setCurrentItem(1);
            assertTrue(Jobs.await(() -> pages.getPage(1) != null && ((SearchDetailAdapter) pages.getPage(1)).getCount() > 0));
            assertEquals(upcoming("Detective", false), ((SearchDetailAdapter) pages.getPage(1)).getCount());

            // A tap on its row in the list of saved searches, with timers stored, opens its page with its menu.
            pages.pager.setCurrentItem(0);
            // The receiver's timers read, as the timers screen reads them.
            Jobs.run(c.get(), new DelayedJob(4));
            assertTrue(AppController.getInstance(c.get()).getTimers().size() > 0);
            ListView list = (ListView) pages.getPage(0).getListView();
            assertTrue(Jobs.await(() -> list.getChildCount() == 2));
            list.getChildAt(0).performClick();
            assertTrue(Jobs.await(() -> MainActivity.currentFragment instanceof SearchRequestDetailFragment
                    && ((SearchRequestDetailFragment) MainActivity.currentFragment).adapter != null
                    && ((SearchRequestDetailFragment) MainActivity.currentFragment).adapter.getCount() > 0));
            assertEquals("Detective", c.get().getSupportActionBar().getTitle());
            assertEquals(upcoming("Detective", false), ((SearchRequestDetailFragment) MainActivity.currentFragment).adapter.getCount());
            assertTrue(((androidx.appcompat.widget.Toolbar) c.get().findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_stream) != null);
        }
    }

    /** Hits of a saved search stored with this text, type and full text flag, read back as the app reads it. */
    private int hits(String text, int type, boolean fulltext) {
        EpgSearchQuery query = new EpgSearchQuery();
        query.title = type + text + fulltext;
        query.serviceName = text;
        query.sortMode = type;
        query.caseSensitive = fulltext;
        controller.database.saveSearchRequests(0, new ArrayList<>(Collections.singletonList(query)), true);
        try (android.database.Cursor c = controller.database.queryEventsSorted(controller.database.getSearchRequestByTitle(query.title), 0, false)) {
            return c.getCount();
        }
    }

    @Test
    public void savedSearchTypes() {
        // Title contains, starts with, equals, one of several terms; full text also reads the descriptions.
        assertEquals(upcoming("News", false), hits("News", 0, false));
        assertEquals(upcoming("Evening News", false), hits("Evening", 1, false));
        assertEquals(0, hits("News", 2, false));
        assertEquals(upcoming("Evening News", false), hits("Evening News", 2, false));
        assertEquals(upcoming("Quiz", false) + upcoming("Cartoon", false), hits("Quiz,Cartoon", 3, false));
        assertEquals(0, hits("harbour", 0, false));
        assertEquals(upcoming("The Detective", false), hits("harbour", 0, true));
    }
}
