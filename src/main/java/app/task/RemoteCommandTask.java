/*
 * Carries one key press through the queue. runTask sends command to the receiver with longPush.
 * execute then clears the pressed button's background and announces CONTROL_REMOTE_FINISHED with
 * the command whether or not the send succeeded, so the highlight never stays on.
 */
package app.task;

import android.app.Activity;
import android.widget.ImageButton;

import app.epg.AppController;
import app.model.RemoteCommand;

/**
 * Sends a remote control key, short or long, to the receiver; the pressed button loses its
 * highlight afterwards.
 */
public final class RemoteCommandTask extends Task {
    public final RemoteCommand command;
    public final ImageButton button;
    public final boolean longPush;

    public RemoteCommandTask(String name, int type, RemoteCommand command, ImageButton button) {
        super(name, type);
        this.command = command;
        this.button = button;
        this.longPush = false;
    }

    /**
     * Long presses always run on lane type 2, while short presses use the caller's type, so long
     * and short presses can land on different lanes.
     */
    public RemoteCommandTask(String name, RemoteCommand command, ImageButton button) {
        super(name, 2);
        this.command = command;
        this.button = button;
        this.longPush = true;
    }

    @Override
    public void execute(Activity activity) {
        if (button != null)
            button.setBackgroundDrawable(null);
        AppController.getInstance(activity).saveLocations(command, "CONTROL_REMOTE_FINISHED");
    }
}
