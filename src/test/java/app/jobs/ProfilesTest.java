/*
 * Drives Preferences through creating, switching and renaming profiles. It checks which keys are
 * stored per profile and which are shared, and that the connection follows the active profile. A
 * second test enters a channel limit of 0 in the settings screen and checks that it is not stored.
 * A third points one profile at the receiver and the other at a closed port, then lets
 * AutoProfileSwitcher choose. The field p is set in setUp after the receiver starts; addProfile
 * and closedPort build the profiles the tests switch between.
 */
package app.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.EditTextPreference;
import android.preference.PreferenceFragment;

import app.epg.AppController;
import app.epg.DreamEpgConnection;
import app.main.AutoProfileSwitcher;
import app.main.Preferences;
import de.zenrotec.dreamepg.PlayerSettingsActivity;
import de.zenrotec.dreamepg.player.R;

import java.net.ServerSocket;
import java.util.Arrays;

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

/** Receiver profiles: each profile keeps its own receiver settings, and the switcher finds the one that answers. */
@RunWith(RobolectricTestRunner.class)
public class ProfilesTest {
    private ReceiverStandIn receiver;
    private Context context;
    private Preferences p;

    @Before
    public void setUp() throws Exception {
        receiver = Receiver.start(false);
        context = Receiver.pointAt(receiver);
        p = Preferences.init(context);
    }

    @After
    public void tearDown() throws Exception {
        receiver.close();
    }

    /** A port nothing listens on. */
    private static String closedPort() throws Exception {
        // Port 0 binds any free port; the socket closes on leaving the block, so nothing listens
        // on the number returned.
        try (ServerSocket s = new ServerSocket(0)) {
            return String.valueOf(s.getLocalPort());
        }
    }

    /** A second profile as the wizard's profile page creates it. */
    private int addProfile(String name, String type) {
        int id = p.createProfileId();
        // The new profile is made active before its name and type are set, so those values are
        // written for it rather than for profile 0.
        p.setActiveProfile(id);
        p.addProfile(id, name);
        p.setString("profile_name", name);
        p.setString("profile_type", type);
        return id;
    }

    @Test
    public void profileSettingsAreKeptPerProfile() throws Exception {
        // A key left under id 2, the id the next profile receives; the new profile must still read
        // "" for it.
        p.getPrefs().edit().putString("edittext_host_internal_2", "left over").commit();
        int id = addProfile("Living, room", "Other");
        assertEquals(2, id);
        assertEquals("", p.getString2("edittext_host_internal", ""));
        assertEquals(Arrays.asList("0", "2"), p.getProfileKeys());
        // The comma is dropped from the name as stored.
        assertEquals("Living room", p.getActiveProfileName());
        // Receiver keys carry the profile, other settings are shared.
        p.setString("edittext_host_internal", "127.0.0.1");
        p.setString("edittext_port_internal", closedPort());
        p.setString("language_id", "en");
        assertEquals(2, p.getOtherProfileId());
        // Null, because profile 2's port has no listener.
        assertNull(DreamEpgConnection.getInstance().getDeviceAbout());
        p.saveProfile(id, "Bedroom");
        assertEquals(Arrays.asList("Default", "Bedroom"), p.getProfileList(false));

        // Back on profile 0, its port is the receiver's, while "en" set under profile 2 is still
        // read, so language_id is shared between profiles.
        p.setActiveProfile(0);
        assertEquals(String.valueOf(receiver.getWebPort()), p.getString2("edittext_port_internal", ""));
        assertEquals("en", p.getString2("language_id", ""));
        assertEquals(0, p.getOtherProfileId());
        assertNotNull(DreamEpgConnection.getInstance().getDeviceAbout());
        // With profiles 0 and 2 in use, the next id handed out is 3.
        assertEquals(3, p.createProfileId());
    }

    /** Settings, Miscellaneous, Channels per bouquet: a count below 1, which would leave the channel lists empty, is refused. */
    @Test
    public void channelLimitBelowOneIsRefused() throws Exception {
        try (ActivityController<PlayerSettingsActivity> c = Robolectric.buildActivity(PlayerSettingsActivity.class).setup()) {
            PreferenceFragment misc = Jobs.settingsPage(c.get(), R.string.misc_prefs);
            EditTextPreference limit = (EditTextPreference) misc.findPreference("max_services");
            Jobs.tap(misc, limit);
            limit.getEditText().setText("0");
            ((AlertDialog) limit.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Runs what the dialog's click posted to the main looper before the preference is
            // read.
            ShadowLooper.idleMainLooper();
        }
        assertEquals("1000", p.getString2("max_services", "1000"));
    }

    @Test
    public void switcherPicksTheProfileWhoseReceiverAnswers() throws Exception {
        int id = addProfile("Holiday flat", "External");
        p.setString("edittext_host_internal", "127.0.0.1");
        p.setString("edittext_port_internal", String.valueOf(receiver.getWebPort()));
        p.setActiveProfile(0);
        p.setString("edittext_port_internal", closedPort());
        AppController.getInstance(context);
        // No wizard open (its pages hold the check off), no check left running.
        AppController.debugMode = false;
        AutoProfileSwitcher.profileCheckRunning = false;
        AutoProfileSwitcher.instance = null;
        AutoProfileSwitcher.getInstance(context).checkAndAutoSwitchProfile();
        // The check runs in the background; it is over when profileCheckRunning drops back to
        // false.
        assertTrue(Jobs.await(() -> !AutoProfileSwitcher.profileCheckRunning));
        assertEquals(id, p.getActiveProfile());
        assertFalse(p.isChanged());
        // 1: the receiver is on; the menu shows its service.
        assertEquals(1, AutoProfileSwitcher.getInstance(context).powerState);
        // activeProfileName holds the name of the service the receiver is on, not a profile name.
        assertEquals("Channel One HD", AutoProfileSwitcher.getInstance(context).activeProfileName);
    }
}
