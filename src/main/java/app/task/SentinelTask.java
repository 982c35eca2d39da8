package app.task;

/**
 * Task with a null name and type 0, whose constructor is reachable only within app.task.
 */
public final class SentinelTask extends Task {
    protected SentinelTask() {
        super(null, 0);
    }
}
