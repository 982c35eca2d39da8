/*
 * Asks the user to confirm a picon refresh and, on OK, shows a horizontal progress dialog and runs
 * PiconUpdateTask on AppController's thread pool. In the background, the task optionally deletes
 * the existing picons and then clears caches and updates picons. When it finishes, it dismisses
 * the progress dialog. The fragment keeps that dialog in progressDialog so the task can also reach
 * it through its owner.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import de.zenrotec.dreamepg.player.R;

import app.epg.AppController;
import app.main.CancelDialogListener;
import app.main.Preferences;

public final class PiconUpdateDialog extends BaseDialogFragment {
    public static final int NONE_FLAG = 0;
    public ProgressDialog progressDialog = null;

    public static final class PiconUpdateTask extends AsyncTask {

        public final PiconUpdateDialog owner;
        public final Activity activity;
        public final DialogInterface dialog;

        /**
         * The dialog passed in is the owner's progressDialog at launch time; holding both lets
         * onPostExecute close it even if the owner's field is later replaced by a second OK press.
         */
        public PiconUpdateTask(Activity activity, PiconUpdateDialog owner, ProgressDialog dialog) {
            this.owner = owner;
            this.activity = activity;
            this.dialog = dialog;
        }

        @Override
        public final Object doInBackground(Object[] objectParams) {
            String[] strArr = (String[]) objectParams;

            // Unless only missing picons are wanted, remove the existing ones first
            if (!Preferences.init(this.activity).getBoolean2("only_missingpicons", true)) {
                AppController.getInstance(this.activity).deletePicons();
            }

            AppController.getInstance(this.activity).clearCaches();
            AppController.getInstance(this.activity).updatePicons();
            return null;
        }

        @Override
        public final void onPostExecute(Object objectParams) {
            Boolean bool = (Boolean) objectParams;
            // Dismiss failures, such as a window whose activity has gone, are ignored so the
            // second dismiss still runs.
            try {
                this.dialog.dismiss();
            } catch (Exception ignored) {
            }

            if (this.owner.progressDialog != null) {
                try {
                    this.owner.progressDialog.dismiss();
                } catch (Exception ignored) {
                }
            }
        }
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        final Activity activity = getSafeActivity();
        AlertDialog dialog = new AlertDialog.Builder(getSafeActivity(), AppController.getInstance(getSafeActivity()).getDialogTheme2()).setTitle(R.string.update_picons_title).setMessage(R.string.update_picons_text).setCancelable(true).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int id) {
                PiconUpdateDialog.this.progressDialog = new UpdateProgressDialog(getSafeActivity(), AppController.getInstance(getSafeActivity()).getDialogTheme());
                PiconUpdateDialog.this.progressDialog.setTitle(getSafeActivity().getString(R.string.please_wait));
                PiconUpdateDialog.this.progressDialog.setMessage(getSafeActivity().getString(R.string.update_picons_title));
                PiconUpdateDialog.this.progressDialog.setIndeterminate(false);
                // Style 1 is ProgressDialog.STYLE_HORIZONTAL, a bar rather than a spinner.
                PiconUpdateDialog.this.progressDialog.setProgressStyle(1);

                // A failed show is ignored so the update task still starts.
                try {
                    PiconUpdateDialog.this.progressDialog.show();
                } catch (Exception ignored) {
                }
                // Runs on the app's pool rather than AsyncTask's default serial executor; the
                // empty String array matches the cast in doInBackground.
                new PiconUpdateTask(activity, PiconUpdateDialog.this, PiconUpdateDialog.this.progressDialog).executeOnExecutor(AppController.getInstance(getSafeActivity()).getThreadPool(), new String[0]);
            }
        }).setNegativeButton(R.string.cancel, new CancelDialogListener(1)).create();
        return dialog;
    }
}
