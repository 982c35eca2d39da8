package de.zenrotec.dreamepg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import app.epg.AppController;
import app.main.Preferences;
import de.zenrotec.dreamepg.player.R;

import java.util.concurrent.Callable;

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

/** Setup wizard: a new user's pages, from the welcome page to the finish, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SetupWizardTest {
    /**
     * Started without SSH; its web, stream and FTP ports are typed into the wizard.
     */
    private ReceiverStandIn receiver;
    private Context context;

    @Before
    public void setUp() throws Exception {
        receiver = Receiver.start(false);
        // freshApp, unlike pointAt, writes no profile, so the wizard starts as a new user's would.
        context = Receiver.freshApp();
    }

    @After
    public void tearDown() throws Exception {
        receiver.close();
    }

    /**
     * Polls up to 200 times, idling the main looper and sleeping 25 ms each round (about 5 s plus
     * the work), then fails the test unless the condition holds.
     */
    private static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        assertTrue(done.call());
    }

    private static View page(WizardActivityPlayer w, int index) {
        // The slide's fragment view, where the page's own input fields are found by id.
        return w.getSlide(index).getFragment().getView();
    }

    private static void type(View page, int id, String text) {
        ((EditText) page.findViewById(id)).setText(text);
    }

    @Test
    public void newUserSetsUpTheReceiver() throws Exception {
        try (ActivityController<WizardActivityPlayer> c = Robolectric.buildActivity(WizardActivityPlayer.class).setup()) {
            final WizardActivityPlayer w = c.get();
            ShadowLooper.idleMainLooper();
            // One next button serves all slides; the same view is clicked for each page.
            View next = w.findViewById(R.id.mi_button_next);
            next.performClick();
            // Page 0 is the welcome page and has no check, so one click moves to page 1.
            await(() -> WizardActivityMaterial.currentPage == 1);
            ((CheckBox) page(w, 1).findViewById(R.id.checkBoxWizardDataPolicy)).setChecked(true);
            next.performClick();
            await(() -> WizardActivityMaterial.currentPage == 2);

            View web = page(w, 2);
            type(web, R.id.editTextWizardServer, "http://127.0.0.1");
            type(web, R.id.editTextWizardPort, String.valueOf(receiver.getWebPort()));
            next.performClick();
            await(() -> WizardActivityMaterial.currentPage == 3);
            Preferences p = Preferences.getInstance();
            assertEquals("127.0.0.1", p.getString("edittext_host_internal", ""));
            assertEquals("Favourites (TV)", ((app.model.ServiceList) AppController.getInstance(context).database.getBouquets(0, false, false).get(0)).name);

            View stream = page(w, 3);
            type(stream, R.id.editTextWizardServer, "127.0.0.1");
            type(stream, R.id.editTextWizardPortService, String.valueOf(receiver.getStreamPort()));
            next.performClick();
            await(() -> WizardActivityMaterial.currentPage == 4);

            View picons = page(w, 4);
            ((CheckBox) picons.findViewById(R.id.checkBoxWizardLocalPicons)).setChecked(true);
            type(picons, R.id.editTextWizardPort, String.valueOf(receiver.getFtpPort()));
            type(picons, R.id.editTextWizardPassword, "dreambox");
            next.performClick();
            // Finishing the last page closes the wizard.
            await(() -> w.isFinishing());
            assertTrue(p.getBoolean("setup_complete", false));
            // After setup the wizard starts the main screen and the background service; the shadow
            // hands out the started intents in order.
            Intent main = shadowOf(w).getNextStartedActivity();
            assertEquals(MainActivityPlayer.class.getName(), main.getComponent().getClassName());
            Intent service = shadowOf(w).getNextStartedService();
            assertNotNull(service);
            assertEquals(BackgroundServicePlayer.class.getName(), service.getComponent().getClassName());
        }
    }

    @Test
    public void pagesStayUntilTheirCheckPasses() throws Exception {
        int closedPort;
        // Binding port 0 picks a free loopback port; closing the socket leaves a port that nothing
        // is listening on.
        try (java.net.ServerSocket s = new java.net.ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
            closedPort = s.getLocalPort();
        }
        try (ActivityController<WizardActivityPlayer> c = Robolectric.buildActivity(WizardActivityPlayer.class).setup()) {
            final WizardActivityPlayer w = c.get();
            ShadowLooper.idleMainLooper();
            View next = w.findViewById(R.id.mi_button_next);
            next.performClick();
            await(() -> WizardActivityMaterial.currentPage == 1);
            // no consent to the data policy: a notice, and the page stays
            next.performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(1, WizardActivityMaterial.currentPage);
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            ((CheckBox) page(w, 1).findViewById(R.id.checkBoxWizardDataPolicy)).setChecked(true);
            next.performClick();
            await(() -> WizardActivityMaterial.currentPage == 2);
            // an empty host is refused at once; nothing answering on the port fails the check
            View web = page(w, 2);
            // A blank host is rejected without a network check, so the page is checked at once
            // with no wait.
            type(web, R.id.editTextWizardServer, " ");
            next.performClick();
            assertEquals(2, WizardActivityMaterial.currentPage);
            type(web, R.id.editTextWizardServer, "127.0.0.1:" + closedPort);
            type(web, R.id.editTextWizardPort, "00" + closedPort);
            next.performClick();
            // The progress dialog shown during the check; waiting for a newer dialog means the
            // check ended and its result dialog is up.
            final android.app.Dialog progress = ShadowDialog.getLatestDialog();
            await(() -> ShadowDialog.getLatestDialog() != progress);
            assertEquals(2, WizardActivityMaterial.currentPage);
            assertEquals("127.0.0.1", Preferences.getInstance().getString("edittext_host_internal", ""));
            assertEquals(String.valueOf(closedPort), Preferences.getInstance().getString("edittext_port_internal", ""));
            // The title view of an AppCompat alert dialog, which shows the failure message.
            android.widget.TextView title = ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.alertTitle);
            assertEquals(w.getString(R.string.connection_failed_msg), title.getText().toString());
            // A failed check stores the host and port but does not complete setup.
            assertFalse(Preferences.getInstance().getBoolean("setup_complete", false));
        }
    }
}
