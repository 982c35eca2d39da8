/*
 * Dialog button listener that queues a ValidationTask carrying the given message on the activity's
 * TaskManager, without changing any preference.
 */
package app.main;

import android.content.DialogInterface;

import app.task.TaskManager;
import app.task.ValidationTask;
import app.epg.AppController;

public final class SupportSendListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final String message;

    public SupportSendListener(MainActivity activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        MainActivity mainActivity = this.activity;
        String str = this.message;
        // The third argument is true only when canRefresh is true and the installer is not a
        // trusted store.
        TaskManager.getInstance(mainActivity).addTask(new ValidationTask(AppController.getInstance(mainActivity).getInstallerPackage(), mainActivity.canRefresh(), mainActivity.canRefresh() && !AppController.isFromTrustedStore(mainActivity.getApplication()), str));
    }
}
