/*
 * Runs one of three confirmation actions from a dialog button: starting the picon update behind a
 * progress dialog, restarting the app, or submitting timers that were in conflict.
 */
package app.main;

import android.content.DialogInterface;

import de.zenrotec.dreamepg.SettingsActivity;
import de.zenrotec.dreamepg.player.R;

import app.task.TaskManager;
import app.task.TimerRequest;
import app.dialog.TimerConflictDialog;
import app.dialog.UpdateProgressDialog;
import app.epg.AppController;

/**
 * Mode sets the payload type. 0 is MainActivity, 1 is the admin settings fragment, otherwise
 * TimerConflictDialog. A wrong payload throws ClassCastException.
 */
public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final Object payload;
    public final int mode;

    public DialogClickListener(Object payload, int mode) {
        this.mode = mode;
        this.payload = payload;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.mode) {
            case 0:
                MainActivity mainActivity = (MainActivity) this.payload;
                // The new dialog goes into a static field of MainActivity, replacing any earlier
                // one, and the same instance is handed to ProgressTask below.
                MainActivity.progressDialog = new UpdateProgressDialog(mainActivity, AppController.getInstance(mainActivity).getDialogTheme());
                MainActivity.progressDialog.setTitle(mainActivity.getString(R.string.please_wait));
                MainActivity.progressDialog.setMessage(mainActivity.getString(R.string.update_picons_title));
                MainActivity.progressDialog.setIndeterminate(false);
                MainActivity.progressDialog.setProgressStyle(1);
                // A failed show is ignored; the preference write and the task still go ahead.
                try {
                    MainActivity.progressDialog.show();
                } catch (Exception e) {
                }
                // Picon use is switched on before the update task is started.
                Preferences.init(mainActivity).setBoolean("check_usepicons", true);
                // The task receives the activity twice and the progress dialog just created, and
                // runs on AppController's thread pool.
                new MainActivity.ProgressTask(mainActivity, mainActivity, MainActivity.progressDialog).executeOnExecutor(AppController.getInstance(mainActivity).getThreadPool());
                return;
            case 1:
                // Restarts through the fragment's activity, so the fragment must still be
                // attached.
                AppController.restartApplication(((android.preference.PreferenceFragment) this.payload).getActivity());
                return;
            default:
                TimerConflictDialog timerConflictDialog = (TimerConflictDialog) this.payload;
                int initialMode = TimerConflictDialog.initialMode;
                // Queues all of the dialog's timerItems as one TimerRequest; getSafeActivity must
                // return a MainActivity, or the cast on the next line throws.
                TaskManager.getInstance(timerConflictDialog.getSafeActivity()).addTask(new TimerRequest("Add timer", 2, timerConflictDialog.timerItems, false));
                ((MainActivity) timerConflictDialog.getSafeActivity()).refreshState();
                timerConflictDialog.getSafeActivity().invalidateOptionsMenu();
                // Uses cancel rather than dismiss, so any cancel listener on the dialog also runs.
                dialogInterface.cancel();
                return;
        }
    }
}
