/*
 * Lists each recording folder of the profile from getOtherProfileId with a check box, checked if
 * the folder is in the second loaded list. On OK, it splits the folders into checked and
 * unchecked, writes both sets to the database, calls updateLocations on the controller and fires
 * LOCATIONS_CHANGED. The add button opens RecordingPathDialog2 on the activity. With no folders,
 * the dialog shows only a message, the add button and the cancel button.
 */
package app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import de.zenrotec.dreamepg.player.R;

import java.util.ArrayList;

import app.database.DatabaseHelper;
import app.epg.AppController;
import app.main.Preferences;
import app.model.LocationList;

/**
 * The recording folders of the profile, each checked while it is shown. OK stores the choice and
 * fires LOCATIONS_CHANGED; "add" opens RecordingPathDialog2 for a new folder.
 */
public final class RecordingPathDialog extends BaseDialogFragment {

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        final AppController controller = AppController.getInstance(getSafeActivity());
        final DatabaseHelper database = controller.database;
        int profile = Preferences.init(getSafeActivity()).getOtherProfileId();
        // The first list decides which entries appear and in what order; the second only decides
        // which of them start checked.
        final ArrayList<String> paths = new ArrayList<>(database.loadLocations(profile, false).paths);
        LocationList enabled = database.loadLocations(profile, true);
        // Index i of checked matches index i of paths, and both listeners below rely on that.
        final boolean[] checked = new boolean[paths.size()];
        for (int i = 0; i < paths.size(); i++) {
            checked[i] = enabled.paths.contains(paths.get(i));
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getSafeActivity(), controller.getDialogTheme2())
                .setTitle(R.string.update_recording_paths)
                .setCancelable(true)
                .setNeutralButton(R.string.add_folder, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        RecordingPathDialog2 addDialog = new RecordingPathDialog2();
                        addDialog.activity = getSafeActivity();
                        try {
                            // Shown with the activity's fragment manager; any failure to show it
                            // is ignored.
                            addDialog.show(getSafeActivity().getFragmentManager(), "fragment_recordingpath_additional_dialog");
                        } catch (Exception e) {
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null);
        // With no folders there is nothing to store, so neither the list nor the OK button is
        // added.
        if (paths.isEmpty()) {
            builder.setMessage(R.string.no_recording_paths);
            return builder.create();
        }
        builder.setMultiChoiceItems(paths.toArray(new String[0]), checked, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                checked[which] = isChecked;
            }
        });
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ArrayList<String> shown = new ArrayList<>();
                ArrayList<String> hidden = new ArrayList<>();
                // Each folder goes into exactly one list. Example: paths [a, b, c] with checked
                // [true, false, true] enable a and c and disable b.
                for (int i = 0; i < paths.size(); i++) {
                    (checked[i] ? shown : hidden).add(paths.get(i));
                }
                database.setLocationsEnabled(shown, true);
                database.setLocationsEnabled(hidden, false);
                // The database writes come first, so updateLocations and the listeners of
                // LOCATIONS_CHANGED run after the new state is stored.
                controller.updateLocations(false);
                controller.saveLocations(null, "LOCATIONS_CHANGED");
            }
        });
        return builder.create();
    }
}
