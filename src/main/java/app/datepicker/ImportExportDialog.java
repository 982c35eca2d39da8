package app.datepicker;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;

import app.epg.AppController;
import config.ConfigExporter;
import de.zenrotec.dreamepg.player.R;

/**
 * Backs the app's settings up to a document, or restores them from one, while a progress dialog
 * shows. A backup (cancelable) may be cancelled; a restore runs to its end and then restarts the
 * app into targetClass, asking first when showQuestion is set.
 */
public final class ImportExportDialog extends android.app.DialogFragment {
    /** True for a backup to uri, false for a restore from it. */
    public boolean cancelable;
    /** After a restore, ask before restarting instead of restarting at once. */
    public boolean showQuestion;
    public Activity hostActivity;
    public Uri uri;
    /** The activity the app restarts into after a restore. */
    public Class<?> targetClass;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        hostActivity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept over configuration changes, so the transfer runs once and its fields stay set.
        setRetainInstance(true);
        setCancelable(cancelable);
        new TransferTask().executeOnExecutor(AppController.getInstance(hostActivity).getThreadPool());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(hostActivity, AppController.getInstance(hostActivity).getDialogTheme());
        dialog.setIndeterminate(true);
        dialog.setMessage(hostActivity.getString(cancelable ? R.string.export_started : R.string.import_started));
        return dialog;
    }

    /** Writes or reads the settings file off the UI thread; the result is null or the error. */
    public final class TransferTask extends AsyncTask<Void, Void, Exception> {
        @Override
        public Exception doInBackground(Void... params) {
            try {
                if (cancelable) {
                    try (BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(
                            hostActivity.getContentResolver().openOutputStream(uri), StandardCharsets.UTF_8))) {
                        ConfigExporter.exportSettings(hostActivity, writer);
                    }
                } else {
                    try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                            hostActivity.getContentResolver().openInputStream(uri), StandardCharsets.UTF_8))) {
                        ConfigExporter.importSettings(hostActivity, reader);
                    }
                }
                return null;
            } catch (Exception e) {
                AppController.logException(cancelable ? "Exception writing backup" : "Exception reading backup", e);
                return e;
            }
        }

        @Override
        public void onPostExecute(Exception error) {
            try {
                dismissAllowingStateLoss();
            } catch (Exception e) {
            }

            if (error != null) {
                Toast.makeText(hostActivity, hostActivity.getString(cancelable ? R.string.backup_failed : R.string.restore_failed) + " " + error.getMessage(), Toast.LENGTH_LONG).show();
            } else if (cancelable) {
                Toast.makeText(hostActivity, R.string.backup_done, Toast.LENGTH_LONG).show();
            } else if (showQuestion) {
                AlertDialog.Builder builder = new AlertDialog.Builder(hostActivity, AppController.getInstance(hostActivity).getDialogTheme());
                builder.setTitle(R.string.app_restart_title);
                builder.setMessage(R.string.restore_done);
                builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppController.restartActivityClass(hostActivity, targetClass);
                    }
                });
                builder.setNegativeButton(R.string.no, null);
                builder.create().show();
            } else {
                Toast.makeText(hostActivity, R.string.restore_done, Toast.LENGTH_LONG).show();
                AppController.restartActivityClass(hostActivity, targetClass);
            }
        }
    }
}
