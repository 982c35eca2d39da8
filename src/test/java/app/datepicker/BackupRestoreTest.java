/*
 * Tests the settings backup and restore, once through the import/export dialog and once by feeding
 * the importer text directly. The first test writes preferences, exports them into a temporary
 * file, checks that file's tab-separated lines, overwrites the values and then restores them after
 * the confirmation dialog. The second test shows that text without the backup header throws
 * IOException and changes nothing. It also shows that, with the header, only well-formed entries
 * that are not device-private are applied.
 */
package app.datepicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AlertDialog;

import app.epg.AppController;
import app.main.Preferences;
import config.ConfigExporter;
import de.zenrotec.dreamepg.MainActivityPlayer;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import receiver.ReceiverStandIn;
import testutil.Jobs;
import testutil.Receiver;

/** Backup and restore of the settings, as the Admin settings' buttons run them. */
@RunWith(RobolectricTestRunner.class)
public class BackupRestoreTest {
    @Test
    public void settingsSurviveABackupAndRestore() throws Exception {
        try (ReceiverStandIn receiver = Receiver.start(false)) {
            Preferences prefs = Preferences.init(Receiver.pointAt(receiver));
            // The tab inside the password checks that a value holding the line's field separator
            // survives the round trip.
            prefs.setString("edittext_password_internal", "s3cret\tpass");
            prefs.setBoolean("check_useauthentication_internal", true);
            // Set only so the assertion below can prove crash state is kept out of the backup.
            prefs.setString("LAST_CRASH", "trace");
            // setup() takes the activity through create, start and resume, so it can host the
            // dialog fragment.
            MainActivityPlayer activity = Robolectric.buildActivity(MainActivityPlayer.class).setup().get();
            File file = File.createTempFile("backup", ".bkp");
            Uri uri = Uri.fromFile(file);

            // Backup: what the Admin fragment does with the document the user created.
            ImportExportDialog export = new ImportExportDialog();
            // The fields are set as the Admin fragment sets them for the document it was given.
            export.cancelable = true;
            export.hostActivity = activity;
            export.uri = uri;
            export.targetClass = MainActivityPlayer.class;
            export.show(activity.getFragmentManager(), "fragment_import_export");
            // Both conditions are needed: content in the file, and the dialog gone once it has
            // dismissed itself after writing.
            Jobs.await(() -> file.length() > 0 && activity.getFragmentManager().findFragmentByTag("fragment_import_export") == null);
            String backup = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            assertTrue(backup.contains("edittext_port_internal\t" + receiver.getWebPort()));
            // The password is never written in plain text, yet the restore below brings it back,
            // so it is stored in another form.
            assertFalse(backup.contains("s3cret") || backup.contains("LAST_CRASH"));

            // New values give the restore something to undo.
            prefs.setString("edittext_port_internal", "1");
            prefs.setString("edittext_password_internal", "changed");
            prefs.setBoolean("check_useauthentication_internal", false);

            // Restore: asked first, then read back and the app offers a restart.
            AppController.getInstance(activity).showImportExportDialog(activity, true, uri, MainActivityPlayer.class);
            // The latest dialog at this point is the question asked before reading the file.
            Dialog question = ShadowDialog.getLatestDialog();
            ((AlertDialog) question).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // A newer AlertDialog, the restart offer, appears only once the import has run.
            assertTrue(Jobs.await(() -> ShadowDialog.getLatestDialog() != question
                    && ShadowDialog.getLatestDialog() instanceof AlertDialog));
            assertEquals(String.valueOf(receiver.getWebPort()), prefs.getString2("edittext_port_internal", ""));
            assertEquals("s3cret\tpass", prefs.getString2("edittext_password_internal", ""));
            assertTrue(prefs.getBoolean2("check_useauthentication_internal", false));
        }
    }

    @Test
    public void restoreTakesOnlyBackupsAndSkipsDamagedAndPrivateValues() throws Exception {
        Context context = Receiver.freshApp();
        Preferences prefs = Preferences.init(context);
        prefs.setString("edittext_host_internal", "127.0.0.1");
        try {
            // The input lacks the "#settings-backup" header line, so it is rejected as a whole.
            ConfigExporter.importSettings(context, new BufferedReader(new StringReader("s\tedittext_host_internal\tx\n")));
            fail("a file without the backup header was read");
        } catch (IOException expected) {
            assertEquals("127.0.0.1", prefs.getString2("edittext_host_internal", ""));
        }
        // Each line is a type, a key and values, separated by tabs; "set" takes several values,
        // and the escaped "\t" in "b\tc" is read back as a real tab.
        String backup = "#settings-backup 1\n"
                + "p\tedittext_password_ftp\tnot-encoded\n"     // a damaged password is skipped
                + "i\tpicon_size\tlarge\n"                     // so is a number that is none
                + "s\tLAST_CRASH\ttrace\n"                     // crash state stays on the device
                + "b\t0123456789ABCDEF0123456789ABCDEF\ttrue\n" // as does internal state under hex keys
                + "s\tedittext_host_internal\t127.0.0.2\n"
                + "set\tDEVICES\ta\tb\\tc\n";
        // Only the host line and the DEVICES set are applied, so the count is 2.
        assertEquals(2, ConfigExporter.importSettings(context, new BufferedReader(new StringReader(backup))));
        assertEquals("127.0.0.2", prefs.getString2("edittext_host_internal", ""));
        assertFalse(prefs.getBoolean2("0123456789ABCDEF0123456789ABCDEF", false));
        assertEquals("", prefs.getString2("LAST_CRASH", ""));
        assertEquals(new HashSet<>(Arrays.asList("a", "b\tc")),
                PreferenceManager.getDefaultSharedPreferences(context).getStringSet("DEVICES", null));
    }
}
