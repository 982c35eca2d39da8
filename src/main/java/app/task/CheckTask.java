/*
 * Type 4 task named Check that carries one fixed boolean flag.
 */
package app.task;

public final class CheckTask extends Task {
    public final boolean flag;

    public CheckTask(boolean flag) {
        super("Check", 4);
        this.flag = flag;
    }

    public boolean isFlag() {
        return flag;
    }
}
