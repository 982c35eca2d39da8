/*
 * When the wrapped list preference is clicked, fills it with time zone entries through
 * SettingsActivity.AdminPreferenceFragment.populateTimezones.
 */
package de.zenrotec.dreamepg;

import android.preference.ListPreference;
import android.preference.Preference;

public final class ListPreferenceClickListener implements Preference.OnPreferenceClickListener
{
    public final ListPreference listPreference;

    public ListPreferenceClickListener(ListPreference listPreference)
    {
        this.listPreference = listPreference;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference)
    {
        SettingsActivity.AdminPreferenceFragment.populateTimezones(listPreference);
        // Returns false, so the click is not marked as consumed.
        return false;
    }
}
