/*
 * Runs the wizard's TV page against a local HTTP server on the port the TV app listens on, and
 * records every request that server receives. setUp starts the receiver and points the app at it,
 * then starts the server, which answers /setup with TRUE and any other path with OK; tearDown
 * stops both. The test seeds the shared device list with one host, lets the page's search mark it
 * connected, then calls validate and checks the three requests, the form fields sent and the saved
 * device preferences.
 */
package app.wizard2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;

import app.adapters.DeviceListAdapter;
import app.main.Preferences;
import app.model.HostInfo;

import com.sun.net.httpserver.HttpServer;

import de.zenrotec.dreamepg.WizardActivityTV;
import de.zenrotec.dreamepg.player.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import receiver.ReceiverStandIn;
import testutil.Jobs;
import testutil.Receiver;

/** TV companion app: the wizard's TV page finds the app on a host and sends it the receiver settings. */
@RunWith(RobolectricTestRunner.class)
public class TvCompanionTest {
    private ReceiverStandIn receiver;
    private HttpServer tv;
    /** What the TV app was asked: "GET /available", "GET /setup", "POST /" and the POST body. */
    private final List<String> requests = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        receiver = Receiver.start(false);
        Receiver.pointAt(receiver);
        // The app on the TV answers on a fixed port (6767 for this variant).
        tv = HttpServer.create(new InetSocketAddress("127.0.0.1", 6767), 0);
        // One handler for every path: it logs method and path, then any non-empty body as its own
        // entry, so a POST adds two entries.
        tv.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            requests.add(ex.getRequestMethod() + " " + path);
            try (InputStream in = ex.getRequestBody()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                in.transferTo(body);
                if (body.size() > 0)
                    requests.add(body.toString(StandardCharsets.UTF_8));
            }
            // The length is sent in the headers before the body is written, so the client reads a
            // fixed-size reply.
            byte[] reply = (path.equals("/setup") ? "TRUE" : "OK").getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, reply.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(reply);
            }
        });
        tv.start();
    }

    @After
    public void tearDown() throws Exception {
        tv.stop(0);
        receiver.close();
    }

    @Test
    public void tvAppIsFoundAndGetsTheReceiverSettings() throws Exception {
        try (ActivityController<WizardActivityTV> wizard = Robolectric.buildActivity(WizardActivityTV.class).setup()) {
            // DeviceListHolder's fields are static, so they are cleared and refilled to hold only
            // this host before the page reads them.
            DeviceListHolder.devices.clear();
            DeviceListHolder.devices.add(new HostInfo("127.0.0.1", "Living room"));
            DeviceListHolder.deviceListAdapter = new DeviceListAdapter(wizard.get(), DeviceListHolder.devices);

            TvConnectionWizardPage page = new TvConnectionWizardPage();
            // The page is not attached to an activity; onViewCreated is called by hand with the
            // inflated layout, and this starts the search.
            page.onViewCreated(LayoutInflater.from(wizard.get()).inflate(R.layout.wizard_tv_02_connection, null));
            // searchTask returns to null when the search ends, so await waits for that before the
            // host's connected flag is checked.
            assertTrue(Jobs.await(() -> TvConnectionWizardPage.searchTask == null));
            assertTrue(((HostInfo) TvConnectionWizardPage.deviceAdapter.getItem(0)).connected);

            // The wizard's "finish" on this page.
            page.validate();
            // Four entries: three requests plus the POST body.
            assertTrue(Jobs.await(() -> requests.size() == 4));
            assertEquals(List.of("GET /available", "GET /setup", "POST /"), requests.subList(0, 3));
            String form = requests.get(3);
            // The POST is multipart form data; matching whole parts, up to the closing CRLF, pins
            // each field's exact value.
            assertTrue(form.contains("name=\"setup\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\ntrue\r\n"));
            // The port sent is the receiver's web port, taken from the profile that pointAt set.
            assertTrue(form.contains("name=\"edittext_port_internal\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n" + receiver.getWebPort() + "\r\n"));
            // After the send, the host's address and name are stored in the DEVICES preferences.
            assertEquals("127.0.0.1", Preferences.getInstance().getString2("DEVICES", ""));
            assertEquals("Living room", Preferences.getInstance().getString2("DEVICES_INSTALLED_NAMES", ""));
        }
    }
}
