package app.task;

/**
 * Reads the receiver's movie locations once it is reachable; unset movie and trash folders get
 * their defaults from them.
 */
public final class RefreshEvent extends Task {
    public RefreshEvent() {
        super("Location refresh", 4);
    }
}
