/*
 * Stops automatic updates when the dialog button is clicked. It cancels all TaskManager tasks,
 * queues a TaskNotice, stops BackgroundService, saves REFRESH_FINISHED through saveLocations keyed
 * by MainActivity's class name, and releases wake locks.
 */
package app.main;

import android.content.DialogInterface;
import android.content.Intent;

import de.zenrotec.dreamepg.BackgroundService;

import app.epg.AppController;
import app.task.TaskManager;
import app.task.TaskNotice;

public final class StopUpdateClickListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;

    public StopUpdateClickListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        MainActivity activity = this.activity;
        // Cancelling runs first, so the notice added next is not among the cancelled tasks.
        TaskManager.getInstance(activity).cancelAll();
        MainActivity activity2 = this.activity;
        TaskManager.getInstance(activity2).addTask(new TaskNotice("Notification stop auto update", 222));
        this.activity.stopService(new Intent(this.activity, BackgroundService.class));
        MainActivity activity3 = this.activity;
        AppController.getInstance(activity3).saveLocations(MainActivity.class.toString(), "REFRESH_FINISHED");
        AppController.getInstance(this.activity).releaseWakeLocks();
    }
}
