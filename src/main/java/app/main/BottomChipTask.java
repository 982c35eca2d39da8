/*
 * Runnable for MainActivity with two behaviours chosen by mode: 0 removes the bottom chip, and any
 * other value may show a short status toast.
 */
package app.main;

import android.view.View;
import android.widget.Toast;

import de.zenrotec.dreamepg.player.R;

import app.epg.AppController;

public final class BottomChipTask implements Runnable {
    public final MainActivity activity;
    /**
     * 0 hides the bottom chip; every other value takes the toast branch.
     */
    public final int mode;

    public BottomChipTask(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                MainActivity activity = this.activity;
                // The click listener is dropped along with it.
                activity.findViewById(R.id.bottomChip).setVisibility(View.GONE);
                activity.findViewById(R.id.bottomChip).setOnClickListener(null);
                return;
            default:
                MainActivity mainActivity = this.activity;
                // The toast appears only with extended logging on and the activity resumed;
                // otherwise nothing happens.
                if (!AppController.extendedLogging || !mainActivity.resumed) {
                    return;
                }
                try {
                    Toast.makeText(mainActivity, "Checking profile", Toast.LENGTH_SHORT).show();
                    return;
                } catch (Exception e) {
                    return;
                }
        }
    }
}
