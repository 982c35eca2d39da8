/*
 * Task with a null name and type 0, which can only be constructed inside package app.task.
 */
package app.task;

public final class MarkerTask extends Task {
    protected MarkerTask() {
        super(null, 0);
    }
}
