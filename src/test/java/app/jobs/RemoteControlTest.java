/*
 * Sends remote keys and a screenshot request through TaskManager, and keys through
 * AppController.sendRemoteCommand, then compares what the receiver recorded. Keys land in
 * receiver.state.remoteKeys in the order they were sent. The screenshot comes back as the
 * ACTIVE_SCREENSHOT event, caught by the listener added in setUp.
 */
package app.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;

import app.epg.AppController;
import app.main.Preferences;
import app.model.RemoteCommand;
import app.task.PreviewTask;
import app.task.RemoteCommandTask;
import app.task.TaskManager;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import receiver.ReceiverStandIn;
import testutil.Jobs;
import testutil.Receiver;

/** Remote control: keys reach the receiver, and its screen comes back as a picture. */
@RunWith(RobolectricTestRunner.class)
public class RemoteControlTest {
    private ReceiverStandIn receiver;
    private Context context;
    /**
     * Same recording as in the other control tests: a null new value becomes "" because the map
     * takes no nulls.
     */
    private final Map<String, Object> events = new ConcurrentHashMap<>();

    @Before
    public void setUp() throws Exception {
        receiver = Receiver.start(false);
        context = Receiver.pointAt(receiver);
        AppController.getInstance(context).addListener(e -> events.put(e.getPropertyName(), e.getNewValue() == null ? "" : e.getNewValue()));
    }

    @After
    public void tearDown() throws Exception {
        receiver.close();
    }

    @Test
    public void keysAreSentAndScreenshotIsTaken() throws Exception {
        TaskManager tasks = TaskManager.getInstance(context);
        tasks.addTask(new RemoteCommandTask("RC command 352", 2, new RemoteCommand("OK", "352", 0), null));
        tasks.addTask(new RemoteCommandTask("RC command LONG139", new RemoteCommand("Menu", "139", 0), null));
        // Both tasks must reach the receiver before the list is compared; the second key is
        // recorded as "139 long".
        assertTrue(Jobs.await(() -> receiver.state.remoteKeys.size() == 2));
        assertEquals(Arrays.asList("352", "139 long"), receiver.state.remoteKeys);

        tasks.addTask(new PreviewTask(640, true, true));
        assertTrue(Jobs.await(() -> events.containsKey("ACTIVE_SCREENSHOT")));
        Bitmap screen = (Bitmap) events.get("ACTIVE_SCREENSHOT");
        // The width follows the 640 given to PreviewTask.
        assertEquals(640, screen.getWidth());
        assertEquals(360, screen.getHeight());
    }

    @Test
    public void exitAndPlayPauseKeysFollowTheModel() {
        Preferences p = Preferences.init(context);
        RemoteCommand exit = new RemoteCommand("Exit", "174", 0);
        RemoteCommand play = new RemoteCommand("Play", "207", 0);
        p.setString("devicemodel", "dm7080");
        // sendRemoteCommand returns true here, and the keys are compared at the end without any
        // wait.
        assertTrue(AppController.sendRemoteCommand(context, exit, false, null));
        assertTrue(AppController.sendRemoteCommand(context, play, false, null));
        p.setString("devicemodel", "spark7162");
        AppController.sendRemoteCommand(context, exit, false, null);
        AppController.sendRemoteCommand(context, play, false, null);
        // The settings override the model.
        p.setString("remote_exit_102", "2");
        p.setString("remote_playpause_164", "1");
        AppController.sendRemoteCommand(context, exit, false, null);
        AppController.sendRemoteCommand(context, play, false, null);
        // Six keys in call order: dm7080 sends 174 for Exit and 164 for Play, spark7162 sends 102
        // and 207, and the two settings turn them back into 174 and 164.
        assertEquals(Arrays.asList("174", "164", "102", "207", "174", "164"), receiver.state.remoteKeys);
    }
}
