package app.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.dialog.DebugDialog;
import app.epg.AppController;
import de.zenrotec.dreamepg.MainActivityPlayer;
import de.zenrotec.dreamepg.player.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import receiver.ReceiverStandIn;
import testutil.Receiver;

/** Support: a crash is kept and offered on the next start; About shows the app version; the file log is shown and saved from the debug dialog. */
@RunWith(RobolectricTestRunner.class)
public class SupportTest {
    @Test
    @SuppressWarnings("removal")
    public void crashIsKeptAndOfferedOnceOnTheNextStart() throws Exception {
        // The handler the application installed at its start (the harness replaces it afterwards).
        Thread.UncaughtExceptionHandler appHandler = Thread.getDefaultUncaughtExceptionHandler();
        try (ReceiverStandIn receiver = Receiver.start(false)) {
            Context context = Receiver.pointAt(receiver);
            // The application's handler stores the trace before it ends the process.
            SecurityManager keep = System.getSecurityManager();
            System.setSecurityManager(new SecurityManager() {
                @Override
                public void checkExit(int status) {
                    throw new SecurityException("exit " + status);
                }

                @Override
                public void checkPermission(java.security.Permission perm) {
                }
            });
            try {
                appHandler.uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
            } catch (SecurityException exited) {
                assertEquals("exit 1", exited.getMessage());
            } finally {
                System.setSecurityManager(keep);
            }
            assertTrue(Preferences.init(context).getString2("LAST_CRASH", "").contains("IllegalStateException: boom"));

            Dialog before = ShadowDialog.getLatestDialog();
            Robolectric.buildActivity(MainActivityPlayer.class).setup();
            Dialog crash = ShadowDialog.getLatestDialog();
            assertNotSame(before, crash);
            ((AlertDialog) crash).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            assertEquals("", Preferences.init(context).getString2("LAST_CRASH", ""));
            Robolectric.buildActivity(MainActivityPlayer.class).setup();
            assertSame(crash, ShadowDialog.getLatestDialog());
        }
    }

    @Test
    public void aboutShowsTheVersionTheManifestGives() throws Exception {
        try (ReceiverStandIn receiver = Receiver.start(false)) {
            Receiver.pointAt(receiver);
            MainActivityPlayer activity = Robolectric.buildActivity(MainActivityPlayer.class).setup().get();
            activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_about));
            ShadowLooper.idleMainLooper();
            TextView version = ShadowDialog.getLatestDialog().findViewById(R.id.textViewVersion);
            assertEquals("Version 1.0 (Build 10)", version.getText().toString());
        }
    }

    @Test
    public void fileLogIsShownAndSavedFromTheDebugDialog() throws Exception {
        try (ReceiverStandIn receiver = Receiver.start(false)) {
            Context context = Receiver.pointAt(receiver);
            Preferences.init(context).setBoolean("logToFileNew", true);
            // The log file is set up once per process, in the files folder of the first context.
            AppController.dialogTheme = null;
            AppController.getInstance(context);
            // The first line sets the file up (one file per process start). Dropped only once the
            // folder is known: a line another thread logs meanwhile would set it up under "null".
            AppController.instance2 = null;
            AppController.log("Started");
            MainActivityPlayer activity = Robolectric.buildActivity(MainActivityPlayer.class).setup().get();
            AppController.log("Support test line");
            assertTrue(new File(AppController.getLogFilePath()).length() > 0);

            activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_debug));
            ShadowLooper.idleMainLooper();
            Dialog debug = ShadowDialog.getLatestDialog();
            assertTrue(((TextView) debug.findViewById(R.id.textViewLogEntries)).getText().toString().contains("Support test line"));
            // "Save log" asks for a document, then writes the log into it.
            debug.findViewById(R.id.buttondebug_savelog).performClick();
            Intent ask = shadowOf(activity).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_CREATE_DOCUMENT, ask.getAction());
            File saved = File.createTempFile("log", ".txt");
            activity.onActivityResult(100, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(saved)));
            assertTrue(new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8).contains("Support test line"));
        }
    }
}
