/*
 * When a snackbar is dismissed, clears TaskManager.busy and logs it, so the task manager can move
 * on.
 */
package app.task;

import com.google.android.material.snackbar.Snackbar;

import app.epg.AppController;

public final class SnackbarCallback extends Snackbar.Callback {
    @Override
    public void onDismissed(Snackbar transientBottomBar, int event) {
        super.onDismissed(transientBottomBar, event);

        // Dismissal for any reason clears the flag.
        TaskManager.busy = false;

        AppController.log("Taskmanager: Dismissing snackbar", false, false, false);
    }

    @Override
    public void onShown(Snackbar transientBottomBar) {
        super.onShown(transientBottomBar);
    }
}
