/*
 * Shows a single-choice list whose labels come from pref_theme_type_labels and whose values come
 * from pref_theme_type_values. The stored "theme_id_type" is checked when the list opens. A tap
 * writes the chosen value and maps it by prefix to "theme_id". It then removes both colour keys,
 * clears the controller caches, closes the dialog, recreates the activity and fires
 * "RECREATE_ACTIVITY" with a null value.
 */
package app.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import java.util.Arrays;

import app.epg.AppController;
import app.main.Preferences;
import de.zenrotec.dreamepg.player.R;

/**
 * Lets the user pick the theme type (light, dark, AMOLED or following the system). The choice is
 * stored like the theme type setting: theme_id follows it, custom colours are dropped and the
 * screens are rebuilt.
 */
public final class ThemeDialogFragment extends android.app.DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Activity activity = getActivity();
        final String[] values = getResources().getStringArray(R.array.pref_theme_type_values);
        // An unset type counts as "light"; a stored value missing from the array gives -1, which
        // leaves no item checked.
        int selected = Arrays.asList(values).indexOf(Preferences.init(activity).getString("theme_id_type", "light"));

        AlertDialog.Builder builder = new AlertDialog.Builder(activity, AppController.getInstance(activity).getDialogTheme2());
        builder.setTitle(R.string.theme_title);
        // The label and value arrays must line up index for index, because which indexes values
        // directly.
        builder.setSingleChoiceItems(R.array.pref_theme_type_labels, selected, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String type = values[which];
                Preferences.init(activity).setString("theme_id_type", type);
                // The match is by prefix, so any value that starts with none of "light", "auto" or
                // "amoled" falls through to "dark".
                if (type.startsWith("light"))
                    Preferences.init(activity).setString("theme_id", "light");
                else if (type.startsWith("auto"))
                    Preferences.init(activity).setString("theme_id", "auto");
                else if (type.startsWith("amoled"))
                    Preferences.init(activity).setString("theme_id", "amoled");
                else
                    Preferences.init(activity).setString("theme_id", "dark");
                // Every preference is written before recreate() so the rebuilt activity reads the
                // new theme.
                Preferences.init(activity).remove("theme_color_light");
                Preferences.init(activity).remove("theme_color_dark");
                AppController.getInstance(activity).clearCaches2();

                // The dialog is dismissed before the activity it belongs to is recreated.
                dialog.dismiss();
                activity.recreate();
                AppController.getInstance(activity).saveLocations(null, "RECREATE_ACTIVITY");
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        return builder.create();
    }
}
