/*
 * Asks for a marker name in a single-line field. On OK, if the trimmed name is not empty and a
 * bouquet is set, it runs AddMarkerTask on the controller's thread pool. The task calls
 * addMarkerToBouquet on the connection in the background. If that succeeds, it shows a toast and
 * queues a bouquet update through the TaskManager. If it fails, it shows an error dialog with the
 * connection's last result.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import de.zenrotec.dreamepg.player.R;

import app.epg.AppController;
import app.epg.DreamEpgConnection;
import app.model.ServiceList;
import app.task.BouquetUpdateTask2;
import app.task.TaskManager;

/**
 * Asks for a marker text and adds the marker to the bouquet on the receiver, before the given
 * service (or at the end without one); the bouquets are then read again.
 */
public final class AddMarkerDialog extends BaseDialogFragment {
    public ServiceList bouquet;
    /** Reference of the service the marker goes before; null adds it at the end. */
    public String service;

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        final EditText nameField = new EditText(getSafeActivity());
        nameField.setSingleLine(true);
        nameField.setHint(R.string.marker_name);
        return new AlertDialog.Builder(getSafeActivity(), AppController.getInstance(getSafeActivity()).getDialogTheme2())
                .setTitle(R.string.add_marker)
                .setView(nameField)
                .setCancelable(true)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String name = nameField.getText().toString().trim();
                        // A blank name or a missing bouquet closes the dialog without doing
                        // anything; input made only of spaces counts as blank after trim.
                        if (name.length() > 0 && bouquet != null) {
                            // The activity is passed to the task so it can show its result after
                            // the dialog has closed.
                            new AddMarkerTask(getSafeActivity(), bouquet, name, service).executeOnExecutor(AppController.getInstance(getSafeActivity()).getThreadPool());
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }

    /** Sends the marker to the receiver's bouquet editor off the UI thread. */
    public static final class AddMarkerTask extends AsyncTask<Void, Void, Boolean> {
        public final Activity activity;
        public final ServiceList bouquet;
        public final String name;
        public final String service;

        public AddMarkerTask(Activity activity, ServiceList bouquet, String name, String service) {
            this.activity = activity;
            this.bouquet = bouquet;
            this.name = name;
            this.service = service;
        }

        @Override
        public final Boolean doInBackground(Void... params) {
            // Runs off the UI thread; its Boolean result is handed to onPostExecute on the UI
            // thread.
            return DreamEpgConnection.getInstance().addMarkerToBouquet(bouquet, name, service);
        }

        @Override
        public final void onPostExecute(Boolean added) {
            if (added) {
                Toast.makeText(activity, R.string.marker_added, Toast.LENGTH_SHORT).show();
                // Queues a BouquetUpdateTask2 so the bouquets are read again and the new marker
                // appears in them.
                TaskManager.getInstance(activity).addTask(new BouquetUpdateTask2("Bouquet update", 5, true, true, false));
            } else {
                // The error text is the connection's last result, read after the failed request.
                AppController.getInstance(activity).showErrorDialog(activity, activity.getString(R.string.add_marker), DreamEpgConnection.getInstance().getLastResult(), true);
            }
        }
    }
}
