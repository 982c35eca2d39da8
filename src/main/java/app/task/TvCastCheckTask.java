/*
 * Parameterless type 3 task named TVCastCheck that adds no behaviour of its own.
 */
package app.task;

public final class TvCastCheckTask extends Task {
    public TvCastCheckTask() {
        super("TVCastCheck", 3);
    }
}
