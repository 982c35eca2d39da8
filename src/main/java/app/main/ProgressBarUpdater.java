/*
 * Runnable for MainActivity chosen by mode: 0 copies the background service's progress into the
 * bottom progress bar, and other values clear the action bar subtitle and reselect the current
 * profile.
 */
package app.main;

import android.view.View;
import android.widget.ProgressBar;

import de.zenrotec.dreamepg.BackgroundService;
import de.zenrotec.dreamepg.player.R;

public final class ProgressBarUpdater implements Runnable {
    public final MainActivity activity;
    public final int mode;

    public ProgressBarUpdater(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                ProgressBar progressBar = (ProgressBar) this.activity.findViewById(R.id.progress_bottom);
                // Max is set before progress because ProgressBar clamps progress to the current
                // max; with the old max at 10 and a new value of 50 in the reverse order, progress
                // would stop at 10.
                progressBar.setMax(BackgroundService.progressMax);
                progressBar.setProgress(BackgroundService.progressValue);
                progressBar.setVisibility(View.VISIBLE);
                return;
            default:
                MainActivity mainActivity = this.activity;
                // The action bar can be absent, so the subtitle is cleared only when it exists.
                if (mainActivity.getSupportActionBar() != null) {
                    mainActivity.getSupportActionBar().setSubtitle((CharSequence) null);
                }
                mainActivity.selectCurrentProfile();
                return;
        }
    }
}
