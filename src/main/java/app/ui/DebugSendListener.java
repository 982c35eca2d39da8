package app.ui;

import android.view.View;

import app.dialog.DebugDialog;
import app.task.ContactEvent;
import app.task.TaskManager;

/**
 * "Send" of a log screen; mode picks the owner: 1 (DebugDialog) asks for a message to support and
 * sends it with the app's log attached.
 */
public final class DebugSendListener implements View.OnClickListener {
    public final Object owner;
    public final int mode;

    public DebugSendListener(Object owner, int mode) {
        this.owner = owner;
        this.mode = mode;
    }

    @Override
    public final void onClick(View view) {
        if (mode != 1) {
            throw new IllegalArgumentException("Unknown mode " + mode);
        }
        DebugDialog dialog = (DebugDialog) owner;
        TaskManager.getInstance(dialog.getSafeActivity()).addTask(new ContactEvent("Contact", 2, "Debug log", null, dialog.getSafeActivity(), null, true));
    }
}
