/*
 * Sends either a wake-on-LAN request, when a MAC address is set, or a power command, and reports
 * the outcome. Whatever the outcome, it sends POWER_TASK_FINISHED with its taskId through
 * saveLocations.
 */
package app.task;

import android.app.Activity;

import app.epg.AppController;
import de.zenrotec.dreamepg.player.R;

public final class PowerTask extends Task {
    public String macAddress;
    public String powerCommand;
    public int taskId = 0;

    public PowerTask(final String macAddress, final String powerCommand) {
        super("Change power", 2);
        this.macAddress = macAddress;
        this.powerCommand = powerCommand;
    }

    /**
     * This constructor leaves macAddress null, so a successful run reports a power command.
     */
    public PowerTask(final String message, int type, int taskId) {
        super(message, type);
        this.taskId = taskId;
    }

    @Override
    public void execute(Activity activity) {
        if (success) {
            // A non-empty MAC address selects the wake-on-LAN text; a null or empty one selects
            // the power-command text.
            if (macAddress != null && macAddress.length() > 0)
                Task.showToast(activity, activity.getString(R.string.wol_send), -1);
            else
                Task.showToast(activity, activity.getString(R.string.power_command_send), -1);
        }

        // Runs on failure as well. The first constructor leaves taskId at 0.
        AppController.getInstance(activity).saveLocations(taskId, "POWER_TASK_FINISHED");
    }

    public final String getPowerCommand() {
        return powerCommand;
    }

    public final String getMacAddress() {
        return macAddress;
    }

    public final int getTaskId() {
        return taskId;
    }

}
