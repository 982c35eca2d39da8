/*
 * When run, shows a five-second snackbar with the message's text on the host's mainLayoutView,
 * with an optional action that sends the message's event. TaskManager.busy is cleared either by
 * SnackbarCallback on dismissal, or straight away when no snackbar can be shown.
 */
package app.task;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;

import app.epg.AppController;
import de.zenrotec.dreamepg.player.R;

public final class SnackbarRunnable implements Runnable {
    public final SnackbarMessage task;
    public final Activity activity;

    public SnackbarRunnable(final SnackbarMessage execTask, final Activity execActivity) {
        task = execTask;
        activity = execActivity;
    }

    @Override
    public void run() {
        try {
            // Without a mainLayoutView there is no snackbar and so no callback, so busy is cleared
            // here instead.
            if (this.task.host.findViewById(R.id.mainLayoutView) != null) {
                AppController.log("Taskmanager: Showing snackbar", false, false, false);

                Snackbar snackbar = Snackbar.make(this.task.host.findViewById(R.id.mainLayoutView), task.text, Snackbar.LENGTH_LONG);
                // 5000 ms replaces the duration given by LENGTH_LONG.
                snackbar.setDuration(5000);
                snackbar.setActionTextColor(Color.YELLOW);

                final View snackbarView = snackbar.getView();
                // The background colour comes from AppController for the colorPrimaryDarkCustom
                // attribute.
                snackbarView.setBackgroundColor(AppController.getInstance(activity).getTunerStatus(R.attr.colorPrimaryDarkCustom));

                // With a null actionLabel there is no action button. A click sends eventName with
                // no payload.
                if (task.actionLabel != null)
                    snackbar.setAction(task.actionLabel, new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            AppController.getInstance(activity).saveLocations(null, task.eventName);
                        }
                    });

                snackbar.setCallback(new SnackbarCallback());
                snackbar.show();
            } else {
                TaskManager.busy = false;
            }
        } catch (Exception e) {
            // Any exception while building or showing the snackbar also clears busy, so the flag
            // is not left set.
            TaskManager.busy = false;
        }

    }
}
