/*
 * Shows a sleep timer dialog on the player and arms a timer that, unless cancelled, ends the app.
 * The dialog's button clears the sleeptimer_manual preference, stamps lastUserActivity and cancels
 * the host's manualTimer. The timer task moves to the UI thread, clears the same preference,
 * finishes the activity and exits the process.
 */
package app.main;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import de.zenrotec.dreamepg.player.R;

import app.epg.AppController;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public final class SleepTimerRunnable implements Runnable {
    public final PlayerActivity host;

    public SleepTimerRunnable(PlayerActivity playerActivity) {
        this.host = playerActivity;
    }

    @Override
    public final void run() {
        PlayerActivity playerActivity = this.host;
        AlertDialog.Builder builder = new AlertDialog.Builder(playerActivity, AppController.getInstance(playerActivity).getDialogTheme2());
        builder.setTitle(R.string.sleeptimer_title);
        builder.setMessage(R.string.sleeptimer_msg);
        builder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int i) {
                // The listener reads host.manualTimer when clicked, so it cancels the timer
                // created below, not one captured now.
                Preferences.init(SleepTimerRunnable.this.host).setString("sleeptimer_manual", "");
                SleepTimerRunnable.this.host.lastUserActivity = new Date();
                SleepTimerRunnable.this.host.manualTimer.cancel();
            }
        });
        // If showing the dialog throws, the rest of the block is skipped and no new timer is
        // armed.
        try {
            builder.create().show();
            Timer timer = this.host.manualTimer;
            // Cancelling the previous timer first leaves at most one pending shutdown per player.
            if (timer != null) {
                timer.cancel();
            }
            this.host.manualTimer = new Timer();
            TimerTask sleepTask = new TimerTask() {
                @Override
                public final void run() {
                    SleepTimerRunnable.this.host.runOnUiThread(new Runnable() {
                        @Override
                        public final void run() {
                            try {
                                Preferences.init(SleepTimerRunnable.this.host).setString("sleeptimer_manual", "");
                                SleepTimerRunnable.this.host.finish();
                                // Exit code 2; any failure here is swallowed.
                                System.exit(2);
                            } catch (Exception e) {
                            }
                        }
                    });
                }
            };
            // The first run comes after 30000 ms (30 s); the 30 s repeat only matters if the exit
            // does not happen.
            this.host.manualTimer.schedule(sleepTask, 30000, 30000);
        } catch (Exception e) {
        }
    }
}
