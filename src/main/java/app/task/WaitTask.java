package app.task;

/**
 * Wait task with the message "Wait" and type 3 that adds no behaviour of its own.
 */
public final class WaitTask extends Task {
    public WaitTask() {
        super("Wait", 3);
    }
}
