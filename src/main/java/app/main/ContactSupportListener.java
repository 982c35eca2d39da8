/*
 * Dialog button listener that queues a ContactEvent titled "Contact" with the subject "Application
 * crash" and the message given at construction on the activity's TaskManager.
 */
package app.main;

import android.content.DialogInterface;

import app.task.TaskManager;
import app.task.ContactEvent;

public final class ContactSupportListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    /**
     * Text sent as the event body; it is fixed when the listener is created.
     */
    public final String message;

    public ContactSupportListener(MainActivity activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        MainActivity mainActivity = this.activity;
        String str = this.message;
        TaskManager.getInstance(mainActivity).addTask(new ContactEvent("Contact", 3, "Application crash", str, mainActivity, null, true));
    }
}
