/*
 * Dialog button listener that queues a PowerTask named "Change power" on the activity's
 * TaskManager, carrying the code given at construction.
 */
package app.main;

import android.content.DialogInterface;

import app.task.PowerTask;
import app.task.TaskManager;

public final class ChangePowerListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    /**
     * Passed unchanged to the PowerTask; the clicked button index is not used.
     */
    public final int code;

    public ChangePowerListener(MainActivity activity, int i) {
        this.activity = activity;
        this.code = i;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        TaskManager.getInstance(this.activity).addTask(new PowerTask("Change power", 2, this.code));
    }
}
