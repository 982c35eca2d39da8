/*
 * Dispatches a click by mode to its owner: mode 0 passes "DETAIL_CLICKED" to
 * AppController.saveLocations, mode 1 starts SaveDatabaseTask on the app's thread pool, mode 3
 * opens the timeline's bouquet dialog, and every other mode throws. SaveDatabaseTask copies the
 * database file in the background and shows the copy's path, or a failure text, in a toast on the
 * UI thread.
 */
package app.data;

import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import app.dialog.DebugDialog;
import app.epg.AppController;
import epg.timeline.TimelineFragment;

/**
 * Click whose mode picks the owner and the action: 0 (EventDetailFragment) opens or closes the
 * details sheet, 1 (DebugDialog) saves a copy of the database, 3 (TimelineFragment) opens the
 * bouquet choice.
 */
public final class HandleClickListener implements View.OnClickListener {
    public final Object owner;
    public final int mode;

    public HandleClickListener(Object owner, int mode) {
        this.owner = owner;
        this.mode = mode;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                // EventDetailFragment toggles its sheet on this event
                AppController.getInstance(view.getContext()).saveLocations(null, "DETAIL_CLICKED");
                break;
            case 1:
                DebugDialog dialog = (DebugDialog) owner;
                // The task keeps the application context rather than the dialog's activity, so its
                // toast can still be shown after the dialog has closed.
                new SaveDatabaseTask(dialog.getSafeActivity().getApplicationContext()).executeOnExecutor(AppController.getInstance(view.getContext()).getThreadPool());
                break;
            case 3:
                ((TimelineFragment) owner).showBouquetDialog();
                break;
            // Only modes 0, 1 and 3 have a branch; any other value ends here.
            default:
                throw new IllegalArgumentException("Unknown mode " + mode);
        }
    }

    /** Copies the app's database file into the app's external files folder; a toast names the copy. */
    public static final class SaveDatabaseTask extends AsyncTask<Void, Void, String> {
        public final android.content.Context context;

        public SaveDatabaseTask(android.content.Context context) {
            this.context = context;
        }

        @Override
        public final String doInBackground(Void... params) {
            File source = context.getDatabasePath("database.db");
            // getExternalFilesDir returns null when external storage is not available, and the
            // app's internal files folder is used instead.
            File folder = context.getExternalFilesDir(null);
            if (folder == null) {
                folder = context.getFilesDir();
            }
            // The millisecond time in the name keeps a new copy from overwriting an earlier one.
            File target = new File(folder, "database_" + System.currentTimeMillis() + ".db");
            // A missing source file throws here and is caught below; both streams are closed
            // whether or not the copy succeeds.
            try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                // read returns -1 at the end of the file, which ends the loop.
                for (int read = in.read(buffer); read > 0; read = in.read(buffer)) {
                    out.write(buffer, 0, read);
                }
                return target.getAbsolutePath();
            } catch (Exception e) {
                AppController.logException("Exception saving database", e);
                // A null result makes onPostExecute show "Database not saved" instead of a path.
                return null;
            }
        }

        @Override
        public final void onPostExecute(String path) {
            Toast.makeText(context, path != null ? path : "Database not saved", Toast.LENGTH_LONG).show();
        }
    }
}
