/*
 * Checks that three EPG views show events already stored by a background update when they are
 * first opened. Each test starts a receiver with Receiver.start, gets the Context that points at
 * it, and runs Jobs.backgroundUpdate for the named bouquets. It then switches views through the
 * drawer and reads the titles back. List views are read through the helpers single and titles,
 * which wait for the pages to fill. The timeline is read through the static
 * DreamTimelineView.channelList. The receiver is closed after each test, so nothing carries over
 * into the next one.
 */
package app.epg2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.epg.AppController;
import app.epg.list.BaseEpgAdapter;
import app.epg.now.EpgNowFragment;
import app.main.MainActivity;
import app.model.EpgEvent;
import de.zenrotec.dreamepg.MainActivityPlayer;
import de.zenrotec.dreamepg.epgtimeline.DreamTimelineView;
import de.zenrotec.dreamepg.player.R;
import epg.timeline.TimelineFragment;
import epg.timeline.WeakContextHolder;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import receiver.ReceiverStandIn;
import testutil.Jobs;
import testutil.Receiver;

/** EPG views: after a data update, single channel, now/next and timeline show the stored events on their first open. */
@RunWith(RobolectricTestRunner.class)
public class EpgViewsTest {
    /**
     * Service reference of the timeline row that must hold "The Detective"; rows are matched by
     * comparing this string with each row's title.
     */
    private static final String ONE = "1:0:19:1001:3F1:1:C00000:0:0:0:";
    private ReceiverStandIn receiver;
    private Context context;

    @Before
    public void setUp() throws Exception {
        // A new receiver for each test; the Context it returns is the one passed to every app call
        // below.
        receiver = Receiver.start(false);
        context = Receiver.pointAt(receiver);
    }

    @After
    public void tearDown() throws Exception {
        receiver.close();
    }

    /** The titles a list page shows, once it has loaded. */
    private static List<String> titles(BaseEpgAdapter<?> page) throws Exception {
        // Pages fill after they are created, so reading before the count turns positive would give
        // an empty list instead of the events.
        Jobs.await(() -> page.getItemCount() > 0);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < page.getItemCount(); i++)
            titles.add(page.getItem(i, false).getTitle());
        return titles;
    }

    @Test
    public void viewsShowStoredEvents() throws Exception {
        try (ActivityController<MainActivityPlayer> c = Jobs.startMain(null)) {
            MainActivity a = c.get();
            // The update runs before any view is opened, so each view's first load must already
            // see the stored events.
            Jobs.backgroundUpdate(context, "Favourites (TV)");

            // Single channel: the first service's programme, in order.
            a.selectDrawerItem(R.id.drawer_single);
            List<String> single = single(a);
            assertTrue(single.toString(), single.size() > 4);
            // The three titles must follow one another on the page, checked by their positions
            // after "The Detective".
            int i = single.indexOf("The Detective");
            assertEquals("Evening News", single.get(i + 1));
            assertEquals("Quiz Night", single.get(i + 2));

            // Overview: the first page lists each service's next programme, the third what runs now.
            EpgNowFragment now = (EpgNowFragment) a.showFragment(new EpgNowFragment(), "NOW", false);
            // The pager's adapter and its first page exist only some time after showFragment
            // returns, so both are awaited before reading.
            Jobs.await(() -> now.pageAdapter != null && now.pageAdapter.getPage(0) != null);
            List<String> soon = titles((BaseEpgAdapter<?>) now.pageAdapter.getPage(0));
            // Page 0 shows what comes next: "Evening News" follows "The Detective" in the single
            // channel list, so it must appear there while "The Detective" does not.
            assertTrue(soon.toString(), soon.contains("Evening News") && !soon.contains("The Detective"));
            // Page 2 is awaited after the swipe, since it need not exist before the pager moves to
            // it.
            now.viewPager.setCurrentItem(2);
            Jobs.await(() -> now.pageAdapter.getPage(2) != null);
            List<String> running = titles((BaseEpgAdapter<?>) now.pageAdapter.getPage(2));
            assertTrue(running.toString(), running.contains("The Detective") && running.contains("Cartoon Time"));

            // Timeline: a row per service holding its events (News 24 stands in two bouquets), the grid
            // showing the time around now.
            a.selectDrawerItem(R.id.drawer_timeline);
            // The timeline returns an empty list until the row is loaded, so the check is awaited
            // rather than made once.
            assertTrue(Jobs.await(() -> timeline(ONE).contains("The Detective")));
            assertTrue(timeline("1:0:19:1002:3F1:1:C00000:0:0:0:").contains("News at the Hour"));
            // Milliseconds from the grid's start date to now; with 120 visible minutes, for
            // example, it must lie between 0 and 7,199,999, and the 60000L keeps the product in
            // long arithmetic.
            long shown = System.currentTimeMillis() - DreamTimelineView.currentDate.getTimeInMillis();
            assertTrue(shown + " ms", shown >= 0 && shown < AppController.getInstance(context).timelineView.getVisibleMinutes() * 60000L);
        }
    }

    @Test
    public void channelEpgFollowsTheBouquetChosenInTheTimeline() throws Exception {
        try (ActivityController<MainActivityPlayer> c = Jobs.startMain(null)) {
            MainActivity a = c.get();
            // Two bouquets this time, so the timeline's bouquet dialog has "Sport" to choose.
            Jobs.backgroundUpdate(context, "Favourites (TV)", "Sport");
            a.selectDrawerItem(R.id.drawer_single);
            assertTrue(single(a).contains("The Detective"));

            // Timeline, bouquet button, "Sport"; then the channel EPG again.
            a.selectDrawerItem(R.id.drawer_timeline);
            Jobs.waitFor(() -> a.findViewById(R.id.imageButtonBqs) != null);
            a.findViewById(R.id.imageButtonBqs).performClick();
            TimelineFragment timeline = (TimelineFragment) a.findCurrentFragment(false);
            // More than one child means the dialog's list has drawn its entries, so the loop below
            // can find the "Sport" entry.
            Jobs.waitFor(() -> timeline.bouquetDialog.getDialog() != null
                    && ((RecyclerView) timeline.bouquetDialog.getDialog().findViewById(R.id.recyclerViewSheet)).getChildCount() > 1);
            RecyclerView bouquets = timeline.bouquetDialog.getDialog().findViewById(R.id.recyclerViewSheet);
            for (int i = 0; i < bouquets.getChildCount(); i++)
                if ("Sport".equals(((TextView) bouquets.getChildAt(i).findViewById(R.id.bouquetText)).getText().toString()))
                    bouquets.getChildAt(i).performClick();
            a.selectDrawerItem(R.id.drawer_single);
            List<String> sport = single(a);
            assertTrue(sport.toString(), sport.contains("Football Live") && !sport.contains("The Detective"));
        }
    }

    /** The titles of the channel EPG's first page. */
    private static List<String> single(MainActivity a) throws Exception {
        Jobs.waitFor(() -> a.findCurrentFragment(false) instanceof EpgFragment);
        EpgSingleFragment pages = ((EpgFragment) a.findCurrentFragment(false)).pagerAdapter;
        Jobs.waitFor(() -> pages.getPage(0) != null);
        return titles((BaseEpgAdapter<?>) pages.getPage(0));
    }

    private static List<String> timeline(String ref) {
        List<String> titles = new ArrayList<>();
        for (WeakContextHolder row : DreamTimelineView.channelList)
            if (ref.equals(row.title))
                for (EpgEvent e : row.items)
                    titles.add(e.getTitle());
        return titles;
    }
}
