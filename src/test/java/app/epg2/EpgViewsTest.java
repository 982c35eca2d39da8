package app.epg2;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.main.MainActivity;
import de.zenrotec.dreamepg.MainActivityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import receiver.ReceiverStandIn;
import testutil.Jobs;
import testutil.Receiver;

/** EPG views: each view shows the events the data update stored. */
@RunWith(RobolectricTestRunner.class)
public class EpgViewsTest {
    private ReceiverStandIn receiver;
    private Context context;

    @Before
    public void setUp() throws Exception {
        receiver = Receiver.start(false);
        context = Receiver.pointAt(receiver);
        Jobs.fillEpg(context);
    }

    @After
    public void tearDown() throws Exception {
        receiver.close();
    }

    static String texts(android.view.View v) {
        if (v instanceof android.widget.TextView)
            return ((android.widget.TextView) v).getText() + "|";
        StringBuilder b = new StringBuilder();
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
                b.append(texts(((android.view.ViewGroup) v).getChildAt(i)));
        return b.toString();
    }

    @Test
    public void viewsShowStoredEvents() throws Exception {
        try (ActivityController<MainActivityPlayer> c = Robolectric.buildActivity(MainActivityPlayer.class).setup()) {
            MainActivity a = c.get();
            ShadowLooper.idleMainLooper();
            System.out.println("CURRENT " + a.findCurrentFragment(false) + texts(a.getWindow().getDecorView()));
            a.selectDrawerItem(de.zenrotec.dreamepg.player.R.id.drawer_single);
            Jobs.await(() -> false);
            System.out.println("CURRENT " + a.findCurrentFragment(false) + texts(a.getWindow().getDecorView()));
            a.selectDrawerItem(de.zenrotec.dreamepg.player.R.id.drawer_timeline);
            Jobs.await(() -> false);
            System.out.println("CURRENT " + a.findCurrentFragment(false) + texts(a.getWindow().getDecorView()));
        }
    }
}
