/*
 * Stores each new preference value as a string under the listener's own key. When reportChange is
 * set, it also refreshes the preference summary and sends a PREFERENCE_CHANGED event carrying the
 * preference's key.
 */
package app.main;

import android.preference.Preference;

import de.zenrotec.dreamepg.SettingsActivity;

import app.epg.AppController;

public final class SettingsChangeListener implements Preference.OnPreferenceChangeListener
{
    public final String key;
    public final boolean reportChange;

    public SettingsChangeListener(String key, boolean reportChange)
    {
        this.key = key;
        this.reportChange = reportChange;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object object)
    {
        String key = this.key;
        boolean reportChange = this.reportChange;

        // Stored under the constructor's key, which may differ from the preference.getKey() value
        // used in the event below.
        Preferences.getInstance().setString(key, (String) object);
        if (reportChange)
        {
            SettingsActivity.updateSummary(preference, object);
            AppController.getInstanceWithoutContext().saveLocations(preference.getKey(), "PREFERENCE_CHANGED");
        }
        // Returning true lets the framework record the new value as well.
        return true;
    }
}
