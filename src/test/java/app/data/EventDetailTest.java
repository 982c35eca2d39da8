package app.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.TextView;

import app.epg.list.BaseEpgAdapter;
import app.epg2.EpgFragment;
import app.main.MainActivity;
import app.model.EpgEvent;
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
        }
    }

    private ReceiverState.Timer timer(String name) {
        for (ReceiverState.Timer t : receiver.state.timers)
            if (t.name.equals(name))
                return t;
        return null;
    }
}
