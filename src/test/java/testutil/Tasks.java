package testutil;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.task.Task;
import app.task.TaskManager;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

/** Runs tasks through the app's TaskManager and waits, idling the main looper, until their results are handled. */
public final class Tasks {
    private Tasks() {
    }

    /** Queues the task and waits until its result code (refresh, execute) has run on the main thread. */
    public static <T extends Task> T run(Context context, T task) throws InterruptedException {
        final AtomicBoolean done = new AtomicBoolean();
        TaskManager manager = TaskManager.getInstance(context);
        manager.addTask(task);
        // A lane runs its tasks in order, so this marker's result follows the task's.
        manager.addTask(new Task("after " + task.name, task.type) {
            @Override
            public void refresh(Context c) {
                done.set(true);
            }
        });
        waitFor(done::get);
        return task;
    }

    /** Idles the main looper until the condition holds, for at most 30 s. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        assertTrue("timed out", Receiver.await(condition));
    }
}
