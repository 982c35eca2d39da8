package app.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import app.epg.DreamEpgConnection;
import app.task.FolderTask;
import de.zenrotec.dreamepg.DownloadServicePlayer;
import de.zenrotec.dreamepg.MainActivityPlayer;
import de.zenrotec.dreamepg.player.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import receiver.ReceiverStandIn;
import testutil.Receiver;
import testutil.Jobs;

/** Download of a recording: the movie's download action starts the download service, which fetches the file over HTTP. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    /**
     * Made anew for every test in setUp and closed after it; the tests read recording bytes from
     * its store.
     */
    private ReceiverStandIn receiver;
    private Context context;

    @Before
    public void setUp() throws Exception {
        receiver = Receiver.start(false);
        context = Receiver.pointAt(receiver);
    }

    @After
    public void tearDown() throws Exception {
        receiver.close();
    }

    @Test
    public void recordingIsDownloadedFromItsDetails() throws Exception {
        MainActivityPlayer activity = Robolectric.buildActivity(MainActivityPlayer.class).setup().get();
        activity.selectDrawerItem(R.id.drawer_movie);
        // Id 2 is the list of the default folder's page; the wait ends once both recordings are
        // shown as rows.
        Jobs.waitFor(() -> activity.findViewById(2) instanceof ListView && ((ListView) activity.findViewById(2)).getChildCount() == 2);
        ((ListView) activity.findViewById(2)).getChildAt(0).performClick();
        // The click loads the details in the background, so filePath is read only after the
        // fragment holds the event.
        Jobs.waitFor(() -> activity.findCurrentFragment(true).getCurrentEvent() != null);
        String file = activity.findCurrentFragment(true).getCurrentEvent().filePath;
        RoboMenuItem download = new RoboMenuItem(R.id.menu_movie_download);

        // Downloads are premium: the free app offers the upgrade and starts nothing.
        activity.onOptionsItemSelected(download);
        Jobs.waitFor(() -> activity.getFragmentManager().findFragmentByTag("fragment_buy_dialog") != null);
        // The buy dialog is there and no service start was queued, so nothing was downloading.
        assertNull(shadowOf(activity).getNextStartedService());

        // Bought, with no storage access granted outside the app: the download starts.
        PurchaseManager.getInstance(activity).finishPurchase();
        activity.onOptionsItemSelected(download);
        // getNextStartedService takes the intent that the second selection queued.
        Intent start = shadowOf(activity).getNextStartedService();
        assertEquals(DownloadServicePlayer.class.getName(), start.getComponent().getClassName());
        // The service runs on the very intent the activity sent, so target is built from the same
        // DIRECTORY and FILENAME extras the service writes to.
        Robolectric.buildService(DownloadServicePlayer.class, start).create().startCommand(0, 1);
        File target = new File(start.getStringExtra("DIRECTORY"), start.getStringExtra("FILENAME"));
        byte[] recording = Files.readAllBytes(receiver.store.box(file));
        // The fetch finishes off the test thread, so the test waits on the length before it
        // compares every byte.
        Jobs.waitFor(() -> target.length() == recording.length);
        assertArrayEquals(recording, Files.readAllBytes(target.toPath()));
    }

    @Test
    public void failedDownloadsReportAndWriteNothingOutside() throws Exception {
        // A fresh folder whose parent is where "../escaped.ts" would land.
        File dir = Files.createTempDirectory("dl").toFile();
        // A missing file answers 404.
        FolderTask missing = Jobs.run(context, new FolderTask("Missing", "x.ts", dir.getPath(), "/file?file=/hdd/movie/none.ts", 0));
        assertFalse(missing.success);
        assertNotNull(DownloadUtil.lastError);
        // A file name leaving the target folder is refused.
        String path = "/file?file=" + DreamEpgConnection.urlEncode((String) receiver.store.list("/hdd/movie/").get(0)[0]);
        assertTrue(Jobs.run(context, new FolderTask("Inside", "in.ts", dir.getPath(), path, 0)).success);
        assertFalse(Jobs.run(context, new FolderTask("Escape", "../escaped.ts", dir.getPath(), path, 0)).success);
        assertFalse(new File(dir.getParentFile(), "escaped.ts").exists());
    }
}
