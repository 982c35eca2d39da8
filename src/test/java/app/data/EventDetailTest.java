package app.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

import app.datepicker.DreamFragment;
import app.epg.AppController;
import app.epg.search.EventSearchAdapter;
import app.epg.search.PagerState;
import app.epg.search.SearchFragment;
import app.epg.list.BaseEpgAdapter;
import app.epg2.EpgFragment;
import app.main.MainActivity;
import app.model.EpgEvent;
import app.task.DelayedJob;
import app.task.Task;
import app.timers.NavigationRequest;
import de.zenrotec.dreamepg.MainActivityPlayer;
import de.zenrotec.dreamepg.player.R;
import receiver.ReceiverStandIn;
import receiver.ReceiverState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import androidx.recyclerview.widget.RecyclerView;

import testutil.Jobs;
import testutil.Receiver;

/** Event details: an event of a list opens its details with its repeats; their record action reaches the receiver. */
@RunWith(RobolectricTestRunner.class)
public class EventDetailTest {
    private ReceiverStandIn receiver;
    private Context context;

    @Before
    public void setUp() throws Exception {
        receiver = Receiver.start(false);
        context = Receiver.pointAt(receiver);
    }

    @After
    public void tearDown() throws Exception {
        receiver.close();
    }

    /** The main screen, once its start is through, with the EPG of a data update stored. */
    private ActivityController<MainActivityPlayer> start() throws Exception {
        ActivityController<MainActivityPlayer> c = Jobs.startMain(null);
        Jobs.fillEpg(context);
        return c;
    }

    /** The first "Quiz Night" of the single channel list. */
    private static EpgEvent quiz(MainActivity a) throws Exception {
        a.selectDrawerItem(R.id.drawer_single);
        Jobs.await(() -> a.findCurrentFragment(false) instanceof EpgFragment);
        EpgFragment single = (EpgFragment) a.findCurrentFragment(false);
        Jobs.await(() -> single.pagerAdapter.getPage(0) != null && ((BaseEpgAdapter<?>) single.pagerAdapter.getPage(0)).getItemCount() > 0);
        BaseEpgAdapter<?> list = (BaseEpgAdapter<?>) single.pagerAdapter.getPage(0);
        EpgEvent quiz = null;
        for (int i = 0; i < list.getItemCount() && quiz == null; i++)
            if ("Quiz Night".equals(list.getItem(i, false).getTitle()))
                quiz = list.getItem(i, false);
        return quiz;
    }

    /** Opens the event's details from the list, as its details action does. */
    private static void openDetails(MainActivity a, EpgEvent quiz) throws Exception {
        a.findCurrentFragment(false).showDetailEpgView(a, quiz, null, null, false, false);
        Jobs.await(() -> a.getFragmentManager().findFragmentByTag("LIST_DETAIL") != null);
        EventDetailFragment detail = (EventDetailFragment) a.getFragmentManager().findFragmentByTag("LIST_DETAIL");
        assertEquals("Quiz Night", ((TextView) detail.getView().findViewById(R.id.textViewEventTitle)).getText().toString());
    }

    @Test
    public void detailsListTheRepeats() throws Exception {
        try (ActivityController<MainActivityPlayer> c = start()) {
            EpgEvent quiz = quiz(c.get());
            // Another channel records at the same time.
            EpgEvent other = new EpgEvent(quiz);
            other.setServiceRef("1:0:19:1003:3F2:1:C00000:0:0:0:");
            other.setTitle("Overlap");
            assertTrue(Jobs.run(c.get(), new app.task.TimerRequest("Add timer", other)).success);
            Jobs.run(c.get(), new app.task.DelayedJob(4));
            openDetails(c.get(), quiz);
            assertTrue(Jobs.await(() -> EventDetailFragment.pagerAdapter.getPage(1) != null
                    && ((BaseEpgAdapter<?>) EventDetailFragment.pagerAdapter.getPage(1)).getItemCount() > 1));
            BaseEpgAdapter<?> repeats = (BaseEpgAdapter<?>) EventDetailFragment.pagerAdapter.getPage(1);
            for (int i = 0; i < repeats.getItemCount(); i++)
                assertEquals("Quiz Night", repeats.getItem(i, false).getTitle());
            // Swiped to the timers at the event's time.
            EventDetailFragment.pagerAdapter.pager.setCurrentItem(0);
            assertTrue(Jobs.await(() -> EventDetailFragment.pagerAdapter.getPage(0) != null
                    && ((BaseEpgAdapter<?>) EventDetailFragment.pagerAdapter.getPage(0)).getItemCount() > 0));
            BaseEpgAdapter<?> timers = (BaseEpgAdapter<?>) EventDetailFragment.pagerAdapter.getPage(0);
            assertEquals(1, timers.getItemCount());
            assertEquals("Overlap", timers.getItem(0, false).getTitle());
        }
    }

    @Test
    public void detailsShowTheEventAndRecordIt() throws Exception {
        try (ActivityController<MainActivityPlayer> c = start()) {
            MainActivity a = c.get();
            EpgEvent quiz = quiz(a);
            openDetails(a, quiz);
            // Record from the details' menu: the main screen queues the timer.
            shadowOf(a).clickMenuItem(R.id.menu_record);
            assertTrue(Jobs.await(() -> timer("Quiz Night") != null));
            assertEquals(quiz.getBeginUnix(), timer("Quiz Night").begin);
            // The task's message shows on the page; a failure lists what the screen shows.
            boolean shown = Jobs.await(() -> Jobs.texts(a).contains(a.getString(R.string.timer_added) + ": Quiz Night"));
            assertTrue("the screen shows " + Jobs.texts(a), shown);
        }
    }

    /** Waits for the timer request sent and for the timer update the app queues after it. */
    private static void timersStored(MainActivity a) throws Exception {
        Jobs.run(a, new Task("after the timer request", 2) {
        });
        Jobs.run(a, new DelayedJob(4));
    }

    /** Long-presses the first "Quiz Night" row of the single channel list and picks a shown item of its context bar. */
    private static void contextBar(MainActivity a, int item) throws Exception {
        quiz(a);
        // The first channel's list as the pager shows it (its view has the page's position as id).
        RecyclerView shown = ((EpgFragment) a.findCurrentFragment(false)).viewPager.findViewById(0);
        BaseEpgAdapter<?> list = (BaseEpgAdapter<?>) shown.getAdapter();
        int row = 0;
        while (!"Quiz Night".equals(list.getItem(row, false).getTitle()))
            row++;
        int position = row;
        Jobs.waitFor(() -> {
            shown.scrollToPosition(position);
            return shown.findViewHolderForAdapterPosition(position) != null;
        });
        shown.findViewHolderForAdapterPosition(row).itemView.performLongClick();
        assertTrue(list.actionMode.getMenu().findItem(item).isVisible());
        list.actionMode.getMenu().performIdentifierAction(item, 0);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void contextBarActionsOfAnEvent() throws Exception {
        try (ActivityController<MainActivityPlayer> c = start()) {
            MainActivity a = c.get();
            // Record, then disable the timer: the receiver keeps it disabled.
            contextBar(a, R.id.menu_record);
            timersStored(a);
            assertNotNull(timer("Quiz Night"));
            contextBar(a, R.id.menu_timer_disable);
            timersStored(a);
            assertEquals(1, timer("Quiz Night").disabled);

            // Other airings: the search page lists the title's airings.
            contextBar(a, R.id.menu_searchevent);
            PagerState pages = ((SearchFragment) a.getFragmentManager().findFragmentByTag("SEARCH")).adapter;
            assertTrue(Jobs.await(() -> pages.getPage(0) != null && ((EventSearchAdapter) pages.getPage(0)).getItemCount() > 1));
            EventSearchAdapter airings = (EventSearchAdapter) pages.getPage(0);
            for (int i = 0; airings.getItem(i, false) != null; i++)
                assertEquals("Quiz Night", airings.getItem(i, false).getTitle());

            // New saved search: its editor opens on the title, Save stores it.
            contextBar(a, R.id.menu_new_searchrequest);
            shadowOf(a).clickMenuItem(R.id.menu_edit_save);
            assertEquals("Quiz Night", AppController.getInstance(a).database.getSearchRequestByTitle("Quiz Night").serviceName);

            // Create autotimer: its editor opens on the title, Save adds it on the receiver.
            contextBar(a, R.id.menu_new_autotimer);
            shadowOf(a).clickMenuItem(R.id.menu_edit_save);
            assertTrue(Jobs.await(() -> {
                synchronized (receiver.state) {
                    return receiver.state.autotimers.stream().anyMatch(t -> "Quiz Night".equals(t.attrs.get("match")));
                }
            }));
        }
    }

    @Test
    public void editedTimerLeavesTheDetailsCurrent() throws Exception {
        try (ActivityController<MainActivityPlayer> c = start()) {
            MainActivity a = c.get();
            EpgEvent quiz = quiz(a);
            openDetails(a, quiz);
            DreamFragment details = MainActivity.currentFragment;
            shadowOf(a).clickMenuItem(R.id.menu_record);
            timersStored(a);
            // Edit timer: a new name, then Save.
            shadowOf(a).clickMenuItem(R.id.menu_timer_edit);
            ShadowLooper.idleMainLooper();
            NavigationRequest editor = (NavigationRequest) a.getFragmentManager().findFragmentByTag("FRAGMENT_TIMER_EDIT");
            ((EditText) editor.getView().findViewById(R.id.editTextName)).setText("Quiz Final");
            shadowOf(a).clickMenuItem(R.id.menu_edit_save);
            timersStored(a);
            assertNotNull(timer("Quiz Final"));
            // The details are the current page again, with their title and menu: Delete follows.
            assertSame(details, MainActivity.currentFragment);
            assertEquals(details.getTitle(), String.valueOf(a.getSupportActionBar().getTitle()));
            assertTrue(a.optionsMenu.findItem(R.id.menu_timer_delete).isVisible());
            a.optionsMenu.performIdentifierAction(R.id.menu_timer_delete, 0);
            assertTrue(Jobs.await(() -> timer("Quiz Final") == null));
        }
    }

    private ReceiverState.Timer timer(String name) {
        // The stand-in changes its timers under this lock while the app's requests come in.
        synchronized (receiver.state) {
            for (ReceiverState.Timer t : receiver.state.timers)
                if (t.name.equals(name))
                    return t;
        }
        return null;
    }
}
