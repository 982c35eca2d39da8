package app.epg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.main.Preferences;
import app.model.ServiceItem;
import app.parser.TimerXmlHandler;

import com.sun.net.httpserver.HttpServer;

import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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

        // The client reads credentials from the preferences on each call, so setting them after
        // the failed call changes the next result.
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
        // Still a single session, so the kept id was reused instead of a new one being requested.
        assertEquals(1, receiver.state.sessions.size());

        // A wrong password fails even though a session id is kept.
        p.setString("edittext_password_internal", "wrong");
        assertNull(client.getDeviceAbout());
    }

    private static String md5(String text) throws Exception {
        // "%032x" restores the leading zeros that BigInteger drops, giving the 32 hex digits that
        // Digest expects.
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))));
    }

    /** A tuner host that asks for Digest (qop auth) with user tvh / password secret. */
    private static HttpServer digestHost() throws Exception {
        // Port 0 lets the system pick a free port, which is read back from getAddress().
        HttpServer host = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        host.createContext("/", ex -> {
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            Map<String, String> a = new HashMap<>();
            // Collects key=value pairs from the header, with or without quotes. A missing header
            // yields an empty map, and a.get("uri") then throws, which the catch turns into a
            // rejection.
            Matcher m = Pattern.compile("(\\w+)=\"?([^\",]*)\"?").matcher(auth == null ? "" : auth);
            while (m.find())
                a.put(m.group(1), m.group(2));
            boolean ok;
            try {
                // Digest with qop auth: response = MD5(HA1:nonce:nc:cnonce:auth:HA2), where HA1 =
                // MD5("tvh:tvh:secret") from user, realm and password, and HA2 = MD5("GET:" +
                // uri).
                ok = auth != null && auth.startsWith("Digest ") && a.get("uri").equals(ex.getRequestURI().getPath())
                        && a.get("response").equals(md5(md5("tvh:tvh:secret") + ":n0nce:" + a.get("nc") + ":" + a.get("cnonce")
                        + ":auth:" + md5("GET:" + a.get("uri"))));
            } catch (Exception e) {
                ok = false;
            }
            byte[] body = "<e2powerstate><e2instandby>false</e2instandby></e2powerstate>".getBytes(StandardCharsets.UTF_8);
            if (!ok)
                ex.getResponseHeaders().set("WWW-Authenticate", "Digest realm=\"tvh\", qop=\"auth\", nonce=\"n0nce\", opaque=\"0p\"");
            // A length of -1 sends the 401 without a body.
            ex.sendResponseHeaders(ok ? 200 : 401, ok ? body.length : -1);
            if (ok)
                ex.getResponseBody().write(body);
            ex.close();
        });
        host.start();
        return host;
    }

    @Test
    public void tunerHostAnswers401WithDigest() throws Exception {
        HttpServer host = digestHost();
        String port = String.valueOf(host.getAddress().getPort());
        DreamEpgConnection client = DreamEpgConnection.getInstance();
        // A static flag, so it is restored in finally to keep other tests on their own variant.
        boolean variant = AppController.hdIconEnabled;
        // The retry with Digest belongs to the variant whose tuner host asks for it.
        AppController.hdIconEnabled = true;
        try {
            // The first 401 makes the client answer the challenge, and the parsed body gives
            // exactly one object.
            assertEquals(1, client.callUrlForObjects("/web/powerstate", new TimerXmlHandler("e2powerstate", 0), false,
                    "tvh", "secret", "127.0.0.1", port, null, false, "", 5000).size());
            // With a wrong password the retry gets 401 again, and the call yields null.
            assertNull(client.callUrlForObjects("/web/powerstate", new TimerXmlHandler("e2powerstate", 0), false,
                    "tvh", "wrong", "127.0.0.1", port, null, false, "", 5000));
        } finally {
            AppController.hdIconEnabled = variant;
            host.stop(0);
        }
    }

    @Test
    public void referencesGoIntoUrls() {
        // ":" stays as it is, while "/" becomes %2F, a space becomes %20 and "é" becomes its UTF-8
        // bytes %C3%A9.
        assertEquals("1:0:0:0:0:0:0:0:0:0:%2Fmedia%2Fhdd%2Fmovie%2FNews%20%C3%A9t%C3%A9.ts",
                DreamEpgConnection.urlEncode("1:0:0:0:0:0:0:0:0:0:/media/hdd/movie/News été.ts"));
        assertEquals("", DreamEpgConnection.urlEncode(null));
        // A bare host gets the http scheme and the given port.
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
