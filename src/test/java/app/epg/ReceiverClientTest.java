package app.epg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.main.Preferences;
import app.model.ServiceItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import receiver.ReceiverStandIn;
import receiver.ReceiverState;
import testutil.Receiver;

/** The receiver client's rules: Basic auth, the session id a box asks for with 412, and references in URLs. */
@RunWith(RobolectricTestRunner.class)
public class ReceiverClientTest {
    private ReceiverStandIn receiver;
    private Context context;

    @Before
    public void setUp() throws Exception {
        receiver = Receiver.start(false);
        context = Receiver.pointAt(receiver);
        AppController.getInstance(context);
    }

    @After
    public void tearDown() throws Exception {
        receiver.close();
    }

    @Test
    public void basicAuthAndSessionId() {
        receiver.auth("root", "dreambox", true, true);
        DreamEpgConnection client = DreamEpgConnection.getInstance();
        // 401 without credentials.
        assertNull(client.getDeviceAbout());

        Preferences p = Preferences.init(context);
        p.setBoolean("check_useauthentication_internal", true);
        p.setString("edittext_user_internal", "root");
        p.setString("edittext_password_internal", "dreambox");
        // 412 → /web/session → the request again with the session id, which is kept.
        assertNotNull(client.getDeviceAbout());
        String token = p.getString2("session_token", "");
        assertTrue(receiver.state.sessions.contains(token));
        // A path with a query gets the kept id with "&".
        ServiceItem service = new ServiceItem();
        service.serviceRef = "1:0:19:1002:3F1:1:C00000:0:0:0:";
        assertFalse(client.getEpgEvents(service, false, false).isEmpty());
        assertEquals(1, receiver.state.sessions.size());

        p.setString("edittext_password_internal", "wrong");
        assertNull(client.getDeviceAbout());
    }

    @Test
    public void referencesGoIntoUrls() {
        assertEquals("1:0:0:0:0:0:0:0:0:0:%2Fmedia%2Fhdd%2Fmovie%2FNews%20%C3%A9t%C3%A9.ts",
                DreamEpgConnection.urlEncode("1:0:0:0:0:0:0:0:0:0:/media/hdd/movie/News été.ts"));
        assertEquals("", DreamEpgConnection.urlEncode(null));
        assertEquals("http://127.0.0.1:80", DreamEpgConnection.buildUrl("127.0.0.1", "80", false));
        assertEquals("https://box:443", DreamEpgConnection.buildUrl("http://box", "", true));

        // A stream reference holds spaces, "%" and ":"; the zap names exactly that service.
        ReceiverState.Service iptv = new ReceiverState.Service();
        iptv.ref = "4097:0:1:1:0:0:0:0:0:0:http%3a//127.0.0.1/live 1.ts:My Stream";
        iptv.name = "My Stream";
        receiver.state.services.add(iptv);
        ServiceItem service = new ServiceItem();
        service.serviceRef = iptv.ref;
        assertTrue(DreamEpgConnection.getInstance().zapToService(service));
        assertEquals(iptv.ref, receiver.state.currentRef);
    }
}
