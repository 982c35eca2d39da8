package app.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testutil.Jobs.waitFor;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import app.epg.AppController;
import de.zenrotec.dreamepg.MainActivityPlayer;
import de.zenrotec.dreamepg.PlayerVideoActivity;
import de.zenrotec.dreamepg.VideoWindowPlayer;
import de.zenrotec.dreamepg.player.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSettings;

import receiver.ReceiverStandIn;
import receiver.ReceiverState;
import testutil.Jobs;
import testutil.Receiver;
import wei.mark.standout.StandOutWindow;

/**
 * Floating window: the player's window button hands its stream to the window service, which puts
 * its window into the window manager and plays the channel there through libVLC (its stand-in
 * here); its playback notification shows the programme and zaps through the bouquet.
 */
@RunWith(RobolectricTestRunner.class)
public class FloatingWindowTest {
    private static final String CHANNEL_ONE = "1:0:19:1001:3F1:1:C00000:0:0:0:";
    private static final String NEWS_24 = "1:0:19:1002:3F1:1:C00000:0:0:0:";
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
        String url = "http://127.0.0.1:" + receiver.getStreamPort() + "/";
        // a channel as the main screen hands it to the player, here without programme details
        Intent play = new Intent(context, PlayerVideoActivity.class).setAction(Intent.ACTION_VIEW).setData(Uri.parse(url + CHANNEL_ONE))
                .putExtra("url", url + CHANNEL_ONE).putExtra("type", "svc").putExtra("svcRef", CHANNEL_ONE)
                .putExtra("svcName", "Channel One HD").putExtra("bq", "Favourites (TV)");
        ShadowSettings.setCanDrawOverlays(true);
        // the main screen first: it loads the bouquet's now and next, which the window zaps through
        try (ActivityController<MainActivityPlayer> main = Jobs.startMain(null);
             ActivityController<PlayerVideoActivity> p = Robolectric.buildActivity(PlayerVideoActivity.class, play).setup()) {
            waitFor(() -> p.get().mediaPlayer.state.playing);
            // the floating window is premium: a user who bought it taps the player's window button
            PurchaseManager.getInstance(p.get()).finishPurchase();
            p.get().findViewById(R.id.imageButtonPiP).performClick();
            Intent show = shadowOf(p.get()).getNextStartedService();
            assertEquals(VideoWindowPlayer.class.getName(), show.getComponent().getClassName());
            assertEquals("SHOW", show.getAction());
            assertEquals(url + CHANNEL_ONE, show.getStringExtra("url"));
            assertEquals(CHANNEL_ONE, show.getStringExtra("sRef"));
            assertEquals("Favourites (TV)", show.getStringExtra("bq"));

            assertFalse(show.getBooleanExtra("invisible", true));

            // the window opens over the app and plays the channel
            ServiceController<VideoWindowPlayer> service = Robolectric.buildService(VideoWindowPlayer.class, show).create().startCommand(0, 1);
            VideoWindowPlayer window = service.get();
            assertTrue(StandOutWindow.h.of(VideoWindowPlayer.class).get(0).isAttachedToWindow());
            waitFor(() -> window.player.isPlaying());
            assertEquals(url + CHANNEL_ONE, window.player.getCurrentUrl());
            assertEquals("The Detective", notification().extras.getString(Notification.EXTRA_TITLE));
            // the window's own next button zaps to the bouquet's next channel
            window.windowView.findViewById(R.id.imageButtonServiceNext).performClick();
            waitFor(() -> window.player.isPlaying() && (url + NEWS_24).equals(window.player.getCurrentUrl()));
            assertEquals(receiver.state.eventAt(NEWS_24, ReceiverState.now(), false).title, notification().extras.getString(Notification.EXTRA_TITLE));
            service.destroy();
        }
    }

    /** The window's playback notification. */
    private Notification notification() {
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(2000);
    }
}
