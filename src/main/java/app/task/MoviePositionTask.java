package app.task;

/**
 * Saves the play position and cut marks of a recording on the receiver.
 */
public final class MoviePositionTask extends Task {
    public final String serviceRef;
    public final String position;

    public MoviePositionTask(String name, String serviceRef, String position) {
        super(name, 4);
        this.serviceRef = serviceRef;
        this.position = position;
    }
}
