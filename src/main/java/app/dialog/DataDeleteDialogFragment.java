/*
 * Asks with a yes/no dialog and, on yes, clears the receiver data stored locally. First the
 * events, timer and movies tables are cleared in one transaction. Then the covers, bouquets and
 * services are cleared, along with the controller's caches and EPG state. Finally it fires
 * BOUQUET_DATA_CHANGED through saveLocations and shows a toast.
 */
package app.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Toast;

import app.database.DatabaseHelper;
import app.epg.AppController;
import de.zenrotec.dreamepg.player.R;

/**
 * Asks, then deletes the data loaded from the receiver (programme guide, timers, recordings,
 * covers, bouquets and channels) from the app's database. The settings stay; the next data update
 * loads everything again.
 */
public final class DataDeleteDialogFragment extends BaseDialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getSafeActivity(), AppController.getInstance(getSafeActivity()).getDialogTheme2());
        builder.setTitle(R.string.delete_data_title);
        builder.setMessage(R.string.delete_data_msg);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AppController controller = AppController.getInstance(getSafeActivity());
                DatabaseHelper db = controller.database;
                // The three deletes commit together: setTransactionSuccessful is reached only if
                // every delete succeeds, and endTransaction in the finally block rolls back
                // otherwise.
                db.database.beginTransactionNonExclusive();
                try {
                    db.database.delete("events", null, null);
                    db.database.delete("timer", null, null);
                    db.database.delete("movies", null, null);
                    db.database.setTransactionSuccessful();
                } finally {
                    db.database.endTransaction();
                }
                // Runs after the commit and outside the transaction, so a failure from here on
                // leaves the three tables already empty.
                db.clearCovers();
                db.clearBouquetsAndServices();
                controller.clearCaches();
                controller.resetEpg();
                // Fired after all clearing so that listeners see the emptied data.
                controller.saveLocations(null, "BOUQUET_DATA_CHANGED");
                Toast.makeText(getSafeActivity(), R.string.data_deleted, Toast.LENGTH_LONG).show();
            }
        });
        builder.setNegativeButton(R.string.no, null);
        return builder.create();
    }
}
