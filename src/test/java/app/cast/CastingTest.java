package app.cast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.epg.AppController;
import app.main.Preferences;
import app.task.AndroidTvStreamTask;
import app.tvcast.CastDevice;
import app.tvcast.CastManager;
import com.sun.net.httpserver.HttpServer;
import de.zenrotec.dreamepg.MainActivityPlayer;
import de.zenrotec.dreamepg.PlayerVideoActivity;
import de.zenrotec.dreamepg.player.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import receiver.ReceiverStandIn;
import testutil.Receiver;
import testutil.Jobs;

/**
 * Casting to the TV companion app: the cast chooser lists the installed TV apps with their
 * availability (/available) and the player's cast button opens it and sends its stream to the
 * chosen one. The Cast framework is a stand-in here (stubs/android) that finds no Chromecast.
 */
@RunWith(RobolectricTestRunner.class)
public class CastingTest {
    private static final String CHANNEL_ONE = "1:0:19:1001:3F1:1:C00000:0:0:0:";
    private ReceiverStandIn receiver;
    private Context context;
    private HttpServer tv;
    /** What the TV app was sent: "GET /available", "POST /" followed by the form body. */
    private final List<String> requests = new CopyOnWriteArrayList<>();
    /** The TV app's answer to every request. */
    private volatile String answer = "OK";

    @Before
    public void setUp() throws Exception {
        receiver = Receiver.start(false);
        context = Receiver.pointAt(receiver);
        AppController.getInstance(context).saveBouquetData(0, false, null);
        CastManager.instance = null;
        Preferences.getInstance().setString("DEVICES_INSTALLED", "127.0.0.1");
        Preferences.getInstance().setString("DEVICES_INSTALLED_NAMES", "Living room");
        // The TV app answers on its fixed port (6767 for this variant).
        tv = HttpServer.create(new InetSocketAddress("127.0.0.1", 6767), 0);
        tv.createContext("/", ex -> {
            requests.add(ex.getRequestMethod() + " " + ex.getRequestURI().getPath());
            try (InputStream in = ex.getRequestBody()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                in.transferTo(body);
                if (body.size() > 0)
                    requests.add(body.toString(StandardCharsets.UTF_8));
            }
            byte[] reply = answer.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, reply.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(reply);
            }
        });
        tv.start();
    }

    @After
    public void tearDown() throws Exception {
        CastManager.instance = null;
        tv.stop(0);
        receiver.close();
    }

    @Test
    public void playerCastsToTheTvApp() throws Exception {
        // the TV app as its wizard leaves it set up: the player finds it there and offers casting
        Preferences.getInstance().setString("DEVICES", "127.0.0.1");
        String url = "http://127.0.0.1:" + receiver.getStreamPort() + "/" + CHANNEL_ONE;
        Intent play = new Intent(context, PlayerVideoActivity.class).setAction(Intent.ACTION_VIEW).setData(Uri.parse(url))
                .putExtra("url", url).putExtra("type", "svc").putExtra("svcRef", CHANNEL_ONE)
                .putExtra("svcName", "Channel One HD").putExtra("bq", "Favourites (TV)");
        try (ActivityController<PlayerVideoActivity> p = Robolectric.buildActivity(PlayerVideoActivity.class, play).setup()) {
            View cast = p.get().findViewById(R.id.imageButtonCast);
            assertTrue(Jobs.await(() -> cast.getVisibility() == View.VISIBLE));
            // the cast button opens the chooser: no Chromecast on this machine, the TV app as it answers (/available)
            cast.performClick();
            CastChooserDialog chooser = (CastChooserDialog) ShadowDialog.getLatestDialog();
            assertTrue(chooser.isShowing());
            assertEquals(View.GONE, chooser.findViewById(R.id.chromecast_layout).getVisibility());
            ListView tvApps = chooser.findViewById(R.id.mr_chooser_list_tv);
            CastDeviceAdapter<?> adapter = (CastDeviceAdapter<?>) tvApps.getAdapter();
            assertTrue(Jobs.await(() -> adapter.getItem(0).available));
            // choosing the TV app sends the player's stream there
            tvApps.performItemClick(null, 0, 0);
            assertEquals("127.0.0.1", CastManager.getInstance(context, null).castDevice.host);
            assertFalse(chooser.isShowing());
            assertTrue(Jobs.await(() -> requests.indexOf("POST /") >= 0 && requests.size() > requests.indexOf("POST /") + 1));
            String form = requests.get(requests.indexOf("POST /") + 1);
            assertTrue(form, form.matches("(?s).*name=\"svcref\".*\\Q" + CHANNEL_ONE + "\\E.*name=\"action\".*PLAY_SVC.*"));
        }
    }

    @Test
    public void tvAppThatDoesNotAnswerOkIsNotUsed() throws Exception {
        answer = "BUSY";
        try (ActivityController<MainActivityPlayer> main = Robolectric.buildActivity(MainActivityPlayer.class).setup()) {
            ArrayList<CastDevice> devices = new ArrayList<>();
            devices.add(new CastDevice("Living room", "127.0.0.1", false));
            CastDeviceAdapter<?> adapter = new CastDeviceAdapter<>(main.get(), devices);
            ListView tvApps = new ListView(main.get());
            tvApps.setAdapter(adapter);
            tvApps.setOnItemClickListener(adapter);
            assertTrue(Jobs.await(() -> requests.size() == 1));
            ShadowLooper.idleMainLooper();
            // offline: greyed out and marked, and a tap connects nothing
            View row = adapter.getView(0, null, tvApps);
            assertEquals("Living room (Offline)", ((TextView) row.findViewById(R.id.mr_chooser_route_name)).getText().toString());
            assertFalse(row.isEnabled());
            tvApps.performItemClick(null, 0, 0);
            assertNull(CastManager.getInstance(context, null).castDevice);
            // a stream the TV app does not confirm with "OK" fails
            AndroidTvStreamTask stream = Jobs.run(main.get(), new AndroidTvStreamTask("Stream Android TV", CHANNEL_ONE, false, "127.0.0.1", null, null));
            assertEquals("POST /", requests.get(1));
            assertFalse(stream.success);
        }
    }
}
