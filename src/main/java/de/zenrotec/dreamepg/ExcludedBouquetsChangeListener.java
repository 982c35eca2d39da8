/*
 * Saves the excluded-bouquet set picked in the excluded_bouquets_profile preference under the
 * profile-resolved excluded_bouquets key, reversing the copy PlayerMiscPreferenceFragment makes
 * when it opens.
 */
package de.zenrotec.dreamepg;

import android.content.SharedPreferences;
import android.preference.Preference;

import app.epg.AppController;
import app.main.Preferences;

import java.util.Set;

public final class ExcludedBouquetsChangeListener
        implements Preference.OnPreferenceChangeListener
{
    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue)
    {
        try
        {
            AppController.log("Profile changed to: " + newValue, false, false, false);
            Set excludedBouquets = (Set) newValue;
            String key = Preferences.getInstance().resolveKey("excluded_bouquets");
            SharedPreferences.Editor editor = Preferences.getInstance().getEditor();
            // A null set here removes the key, because SharedPreferences treats putStringSet with
            // null like remove.
            editor.putStringSet(key, excludedBouquets);
            editor.commit();
        }
        catch (Exception e)
        {
            AppController.logException("Exception saving excluded bqs", e);
        }
        // Returns true even when saving failed, so the preference still keeps the new value under
        // its own key.
        return true;
    }
}
