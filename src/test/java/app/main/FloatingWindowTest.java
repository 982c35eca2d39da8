package app.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import app.epg.AppController;
import app.model.ServiceList;
import app.task.EpgUpdateTask;
import app.task.TaskManager;
import de.zenrotec.dreamepg.PlayerVideoActivity;
import de.zenrotec.dreamepg.VideoWindowPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import receiver.ReceiverStandIn;
import testutil.Receiver;

/**
 * Floating window: the player hands its stream to the window service, which builds the stream URLs
 * of the channels it zaps to. The window itself plays through libVLC, whose native library can't
 * load here, so it is created but not shown.
 */
@RunWith(RobolectricTestRunner.class)
public class FloatingWindowTest {
    private static final String CHANNEL_ONE = "1:0:19:1001:3F1:1:C00000:0:0:0:";
    private ReceiverStandIn receiver;
    private Context context;

    @Before
    public void setUp() throws Exception {
        receiver = Receiver.start(false);
        context = Receiver.pointAt(receiver);
        AppController.getInstance(context).saveBouquetData(0, false, null);
    }

    @After
    public void tearDown() throws Exception {
        receiver.close();
    }

    @Test
    public void playerMovesToTheFloatingWindow() throws Exception {
        AppController controller = AppController.getInstance(context);
        ServiceList favourites = controller.findBouquetByName("Favourites (TV)");
        // the bouquet's now and next programmes, as the main screen loads them
        TaskManager.getInstance(context).addTask(new EpgUpdateTask("Event update", favourites));
        assertTrue(Receiver.await(() -> controller.database.queryBouquetEvents(favourites.bouquetName, false, false).getCount() == 4));
        String url = "http://127.0.0.1:" + receiver.getStreamPort() + "/";
        // a channel as the main screen hands it to the player, here without programme details
        Intent play = new Intent(context, PlayerVideoActivity.class).setAction(Intent.ACTION_VIEW).setData(Uri.parse(url + CHANNEL_ONE))
                .putExtra("url", url + CHANNEL_ONE).putExtra("type", "svc").putExtra("svcRef", CHANNEL_ONE)
                .putExtra("svcName", "Channel One HD").putExtra("bq", "Favourites (TV)");
        ShadowSettings.setCanDrawOverlays(true);
        try (ActivityController<PlayerVideoActivity> p = Robolectric.buildActivity(PlayerVideoActivity.class, play).setup()) {
            ShadowLooper.idleMainLooper();
            p.get().onEnterPip();
            Intent show = shadowOf(p.get()).getNextStartedService();
            assertEquals(VideoWindowPlayer.class.getName(), show.getComponent().getClassName());
            assertEquals("SHOW", show.getAction());
            assertEquals(url + CHANNEL_ONE, show.getStringExtra("url"));
            assertEquals(CHANNEL_ONE, show.getStringExtra("sRef"));
            assertEquals("Favourites (TV)", show.getStringExtra("bq"));

            VideoWindowPlayer window = Robolectric.buildService(VideoWindowPlayer.class, show).create().get();
            window.bouquet = show.getStringExtra("bq"); // as its SHOW command sets it, before the window (libVLC) opens
            assertEquals(url + CHANNEL_ONE, window.buildStreamUrl());
            // the window's next and previous channel buttons: neighbours in the bouquet, wrapping round
            PlayerActivity.currentEvent = window.findAdjacentService(false);
            assertEquals(url + "1:0:19:1002:3F1:1:C00000:0:0:0:", window.buildStreamUrl());
            PlayerActivity.currentEvent = window.findAdjacentService(true);
            PlayerActivity.currentEvent = window.findAdjacentService(true);
            assertEquals(url + "1:0:1:1005:3F3:1:C00000:0:0:0:", window.buildStreamUrl());
        }
    }
}
