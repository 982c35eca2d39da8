package android.support.v4.media;

import android.widget.CheckBox;

import app.dialog.DataUpdateDialog;
import app.epg.AppController;
import app.main.Preferences;

/** Helpers outlined from the app: three texts joined, the controller fetched for its static flags, a check box loaded from a stored flag. */
public final class g_2 {
    public static String b(String first, String second, String third) {
        return first + second + third;
    }

    // Callers only read static AppController flags afterwards; this makes sure the controller exists
    public static AppController e() {
        return AppController.getInstanceWithoutContext();
    }

    public static void f(DataUpdateDialog dialog, String key, boolean defaultValue, CheckBox checkBox) {
        checkBox.setChecked(Preferences.init(dialog.getSafeActivity()).getBoolean2(key, defaultValue));
    }
}
