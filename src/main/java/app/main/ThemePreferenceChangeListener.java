/*
 * Settings listener that reacts to theme preference changes. It stores an Integer colour for
 * theme_color_light or theme_color_dark and saves it as the light or dark theme colour. It then
 * clears caches, recreates the activity and records a RECREATE_ACTIVITY location for any change.
 */
package app.main;

import android.preference.Preference;

import de.zenrotec.dreamepg.SettingsActivity;

import app.epg.AppController;

public final class ThemePreferenceChangeListener implements Preference.OnPreferenceChangeListener {
    public final SettingsActivity.MiscPreferenceFragment fragment;

    public ThemePreferenceChangeListener(SettingsActivity.MiscPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object obj) {
        SettingsActivity.MiscPreferenceFragment fragment = this.fragment;
        // Non-Integer values and other keys skip the colour save but still trigger the recreate
        // below.
        if (obj instanceof Integer) {
            if ("theme_color_light".equals(preference.getKey())) {
                Preferences.init(fragment.getActivity()).setInt(((Integer) obj).intValue(), "theme_color_light");
                fragment.saveThemeColor(obj, "light");
            } else if ("theme_color_dark".equals(preference.getKey())) {
                Preferences.init(fragment.getActivity()).setInt(((Integer) obj).intValue(), "theme_color_dark");
                fragment.saveThemeColor(obj, "dark");
            }
        }
        AppController.getInstance(fragment.getActivity()).clearCaches2();
        // Recreating applies the new theme; caches are cleared first so it does not reuse stale
        // values.
        fragment.getActivity().recreate();
        AppController.getInstance(fragment.getActivity()).saveLocations(null, "RECREATE_ACTIVITY");
        // Returning false stops the Preference from storing the value itself; colour values are
        // written explicitly above.
        return false;
    }
}
