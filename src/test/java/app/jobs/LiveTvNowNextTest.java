package app.jobs;

import android.content.Context;

import app.livetv.BouquetPagerFragment;
import de.zenrotec.dreamepg.MainActivityPlayer;
import de.zenrotec.dreamepg.player.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import receiver.ReceiverStandIn;
import receiver.ReceiverState;
import testutil.Jobs;
import testutil.Receiver;

/** Live TV: each bouquet's page lists its channels with what runs now and next, read from the receiver as the page is shown. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LiveTvNowNextTest {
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

    /** A channel's name with the titles of its programme now and next, as its row shows them. */
    private List<String> row(String name, String ref) {
        long now = ReceiverState.now();
        List<String> row = new ArrayList<>();
        row.add(name);
        row.add(receiver.state.eventAt(ref, now, false).title);
        row.add(context.getString(R.string.after2) + " " + receiver.state.eventAt(ref, now, true).title);
        return row;
    }

    @Test
    public void pagesListTheirChannelsWithNowAndNext() throws Exception {
        // A service without EPG: the receiver answers "None" for it.
        String kids = "1:0:1:1005:3F3:1:C00000:0:0:0:";
        receiver.state.events.removeIf(e -> e.serviceRef.equals(kids));
        try (ActivityController<MainActivityPlayer> c = Jobs.startMain(null)) {
            MainActivityPlayer a = c.get();
            List<String> first = row("Channel One HD", "1:0:19:1001:3F1:1:C00000:0:0:0:");
            first.add("Kids TV");
            first.add(context.getString(R.string.no_details));
            Jobs.waitFor(() -> Jobs.texts(a).containsAll(first));

            // Swiped to the second bouquet, whose page was not read yet.
            ((BouquetPagerFragment) a.findCurrentFragment(false)).viewPager.setCurrentItem(1, false);
            List<String> sport = row("Sport Live HD", "1:0:19:1003:3F2:1:C00000:0:0:0:");
            Jobs.waitFor(() -> Jobs.texts(a).containsAll(sport));

            // The radio bouquet's page, listed as "Radio: Radio".
            ((BouquetPagerFragment) a.findCurrentFragment(false)).viewPager.setCurrentItem(2, false);
            Jobs.waitFor(() -> Jobs.texts(a).containsAll(Arrays.asList("Radio Classic", "Concert Hall")));
        }
    }
}
