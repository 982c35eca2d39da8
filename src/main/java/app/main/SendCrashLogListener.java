/*
 * Dialog button listener that turns on the sendCrashLog preference and queues a ValidationTask
 * with the given message on the activity's TaskManager.
 */
package app.main;

import android.content.DialogInterface;

import app.task.TaskManager;
import app.task.ValidationTask;
import app.epg.AppController;

public final class SendCrashLogListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final String message;

    public SendCrashLogListener(MainActivity activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        MainActivity mainActivity = this.activity;
        String str = this.message;
        // The preference is written before the task is queued.
        Preferences.init(mainActivity).setBoolean("sendCrashLog", true);
        // The third argument is true only when canRefresh is true and the app does not come from a
        // trusted store; canRefresh is called twice.
        TaskManager.getInstance(mainActivity).addTask(new ValidationTask(AppController.getInstance(mainActivity).getInstallerPackage(), mainActivity.canRefresh(), mainActivity.canRefresh() && !AppController.isFromTrustedStore(mainActivity.getApplication()), str));
    }
}
