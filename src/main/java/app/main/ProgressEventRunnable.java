/*
 * Runnable that applies a property change event to MainActivity's bottom progress bar. Mode 0
 * takes the event's new value as the current progress. Any other mode takes it as a new maximum,
 * restarting the bar at 0. Example: a default-mode event with 250 shows 0 of 250, and a later
 * mode-0 event with 100 shows 100 of 250.
 */
package app.main;

import android.view.View;
import android.widget.ProgressBar;

import de.zenrotec.dreamepg.player.R;

import java.beans.PropertyChangeEvent;

public final class ProgressEventRunnable implements Runnable {
    public final MainActivity activity;
    public final int mode;
    public final PropertyChangeEvent event;

    public ProgressEventRunnable(MainActivity activity, PropertyChangeEvent event, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.event = event;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                PropertyChangeEvent propertyChangeEvent = this.event;
                ProgressBar progressBar = (ProgressBar) this.activity.findViewById(R.id.progress_bottom);
                // The new value must be a non-null Integer; null throws when unboxed and another
                // type fails the cast.
                progressBar.setProgress(((Integer) propertyChangeEvent.getNewValue()).intValue());
                progressBar.setVisibility(View.VISIBLE);
                return;
            default:
                Integer newValue = (Integer) this.event.getNewValue();
                ProgressBar bar = (ProgressBar) this.activity.findViewById(R.id.progress_bottom);
                // Switches to determinate so the max and progress values below are displayed.
                bar.setIndeterminate(false);
                bar.setMax(newValue);
                bar.setProgress(0);
                bar.setVisibility(View.VISIBLE);
                // Raises the bar above overlapping siblings so it stays visible.
                bar.bringToFront();
                return;
        }
    }
}
