/*
 * Dialog button handler that turns off the check_use_cover_hq setting in stored preferences and
 * also unchecks the on-screen preference it was given, so the switch or checkbox matches the
 * stored value.
 */
package de.zenrotec.dreamepg;

import android.content.DialogInterface;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.SwitchPreference;

import app.main.Preferences;

public final class CoverHqDisableClickListener implements DialogInterface.OnClickListener {
    public final Preference preference;

    public CoverHqDisableClickListener(Preference preference) {
        this.preference = preference;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        Preferences.getInstance().setBoolean("check_use_cover_hq", false);
        // For any other preference type, only the stored flag is cleared and the on-screen widget
        // is left as it was.
        if (preference instanceof SwitchPreference) {
            ((SwitchPreference) preference).setChecked(false);
        } else if (preference instanceof CheckBoxPreference) {
            ((CheckBoxPreference) preference).setChecked(false);
        }
    }
}
