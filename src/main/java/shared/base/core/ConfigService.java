package shared.base.core;

import android.content.Context;
import android.content.SharedPreferences;

import app.main.Preferences;

/** Settings access for the player window, reading the app's preferences of the active profile. */
public final class ConfigService {
    private final Preferences preferences;

    private ConfigService(Preferences preferences) {
        this.preferences = preferences;
    }

    public static ConfigService getInstance(Context context) {
        return new ConfigService(Preferences.init(context));
    }

    /** A number setting, stored as text or as a number; dflt when missing or unreadable. */
    public int getInt(String key, int dflt) {
        return preferences.getInt2(dflt, key);
    }

    /** The key under which the setting is stored for the active profile. */
    public String getPrefKey(String key) {
        return preferences.resolveKey(key);
    }

    public SharedPreferences getPreferences() {
        return preferences.getPrefs();
    }
}
