package testutil;

import android.content.Context;

import app.epg.AppController;
import app.model.ServiceItem;
import app.model.ServiceList;
import app.task.Task;
import app.task.TaskManager;

import java.util.concurrent.Callable;

import org.robolectric.shadows.ShadowLooper;

/** Runs app tasks through the app's TaskManager and waits, with a bound, for background work. */
public final class Jobs {
    private Jobs() {
    }

    /** Queues the task and waits until its result code has run on the main thread. */
    public static <T extends Task> T run(Context context, T task) throws Exception {
        final boolean[] done = {false};
        TaskManager.getInstance(context).addTask(task);
        // Tasks of one type run in order: a marker queued behind the task reports when it is through.
        TaskManager.getInstance(context).addTask(new Task("marker", task.type) {
            @Override
            public void refresh(Context c) {
                done[0] = true;
            }
        });
        await(() -> done[0]);
        return task;
    }

    /** The data update's bouquet and EPG steps: bouquets, then every TV service's events, into SQLite. */
    public static AppController fillEpg(Context context) {
        AppController controller = AppController.getInstance(context);
        controller.saveBouquetData(0, false, null);
        for (ServiceList bouquet : controller.getBouquets())
            for (Object service : bouquet.getServices())
                controller.updateEventList(bouquet.name, (ServiceItem) service, false, false, false);
        return controller;
    }

    /** Runs the main looper until the condition holds (at most 30 s); true if it does. */
    public static boolean await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 600; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.call())
                return true;
            Thread.sleep(50);
        }
        return false;
    }

    /** Like await, and fails the test when the condition never holds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        org.junit.Assert.assertTrue("timed out", await(condition));
    }
}
