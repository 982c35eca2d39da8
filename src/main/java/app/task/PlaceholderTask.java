package app.task;

/**
 * Final task whose only constructor gives a null name and type 0 and is package-reachable.
 */
public final class PlaceholderTask extends Task {
    protected PlaceholderTask() {
        super(null, 0);
    }
}
