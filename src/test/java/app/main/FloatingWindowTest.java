package app.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import app.epg.AppController;
import app.model.EpgEvent;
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
 * Floating window: the player hands its stream to the window service, which builds the stream URL
 * of what it shows. The window itself plays through libVLC, whose native library can't load here,
 * so it is created but not shown.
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
            assertEquals(url + CHANNEL_ONE, window.buildStreamUrl());
            // a recording in the window plays from the receiver's file port, its path encoded
            EpgEvent movie = new EpgEvent();
            movie.filePath = "/media/hdd/movie/a b.ts";
            PlayerActivity.currentEvent = movie;
            assertEquals("http://127.0.0.1:" + receiver.getWebPort() + "/file?file=%2Fmedia%2Fhdd%2Fmovie%2Fa%20b.ts", window.buildStreamUrl());
            PlayerActivity.currentEvent = null;
        }
    }
}
