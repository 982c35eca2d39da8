/*
 * Retry button of the timer conflict dialog: queues the dialog's timer items again as a new
 * TimerRequest, refreshes the main activity and its options menu, then cancels the dialog. The
 * dialog's activity must be a MainActivity, or the refresh cast throws.
 */
package app.dialog;

import android.content.DialogInterface;

import app.task.TaskManager;
import app.task.TimerRequest;

import app.main.MainActivity;

public final class RetryTimerClickListener implements DialogInterface.OnClickListener {
   public final TimerConflictDialog dialog;

   public RetryTimerClickListener(TimerConflictDialog dialog) {
      this.dialog = dialog;
   }

   public final void onClick(DialogInterface dialogInterface, int which) {
      TimerConflictDialog conflictDialog = this.dialog;
      TaskManager.getInstance(conflictDialog.getSafeActivity()).addTask(new TimerRequest("Add timer", 2, conflictDialog.timerItems, false));
      ((MainActivity)conflictDialog.getSafeActivity()).refreshState();
      conflictDialog.getSafeActivity().invalidateOptionsMenu();
      dialogInterface.cancel();
   }
}
