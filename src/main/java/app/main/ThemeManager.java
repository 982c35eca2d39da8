/*
 * Holds a lazily created ThemeManager instance with its context, and applies the activity theme
 * from stored preferences. applyTheme clears AppController caches and logs the stored theme id,
 * then resolves it: with theme_id_type "auto", the system night flag chooses between
 * theme_id_light and theme_id_dark. The id is mapped to a style, and video player activities keep
 * the video player style. Each path ends by setting the theme and the status bar color taken from
 * the colorPrimaryDarkCustom attribute.
 */
package app.main;

import android.app.Activity;
import android.content.Context;

import de.zenrotec.dreamepg.PlayerVideoActivity;
import de.zenrotec.dreamepg.player.R;

import app.epg.AppController;

public final class ThemeManager {
    /**
     * Created on the first getInstance call and shared afterwards.
     */
    public static ThemeManager instance;
    public Context context;

    /**
     * A null context is ignored, leaving the field null so getInstance can fill it later.
     */
    public ThemeManager(Context context) {
        if (context != null) {
            this.context = context;
        }
    }

    /**
     * Returns the single instance, creating it on the first call; if it still has no context, the
     * given one is stored, so a null first call is filled in by the next non-null one.
     */
    public static ThemeManager getInstance(Context context) {
        if (instance == null) {
            instance = new ThemeManager(context);
        }
        ThemeManager themeManager = instance;
        if (themeManager.context == null) {
            themeManager.context = context;
        }
        return themeManager;
    }

    /**
     * setTheme only affects views created afterwards, so this has to run before the activity
     * inflates its layout.
     */
    public static void applyTheme(Activity activity) {
        AppController.getInstance(activity).clearCaches2();
        StringBuilder sb = new StringBuilder("Setting theme ");
        sb.append(Preferences.init(activity).getString2("theme_id", "light"));
        AppController.log(sb.toString(), false, false, false);
        // Video player activities keep the video style in every case below.
        boolean isVideoPlayer = activity instanceof PlayerVideoActivity;
        String themeId = Preferences.init(activity).getString2("theme_id", "light");
        if ("auto".equals(Preferences.init(activity).getString2("theme_id_type", "auto"))) {
            // Follow the system night mode (16 = day, 32 = night)
            int i = activity.getResources().getConfiguration().uiMode & 48;
            // Any other value, such as an undefined night mode, keeps the manually chosen
            // theme_id; the dark branch falls back to "dark" when theme_id_dark is unset.
            if (i != 16) {
                if (i == 32) {
                    themeId = Preferences.init(activity).getString2("theme_id_dark", "dark");
                }
            } else {
                themeId = Preferences.init(activity).getString2("theme_id_light", "light");
            }
        }
        // Starting style, kept only for video players; each case replaces it for other activities.
        int themeRes = R.style.Theme_ZenroTec_Material_Light_Player_Video;
        // Each hash case re-checks the exact string, so a mismatch breaks out to the dark fallback
        // below.
        switch (themeId.hashCode()) {
            case -1852442637:
                if (!themeId.equals("dark_holo")) {
                    break;
                } else {
                    if (!isVideoPlayer) {
                        themeRes = R.style.Theme_ZenroTec_Material_Dark_Retro_Player;
                    }
                    activity.setTheme(themeRes);
                    AppController.getInstance(activity).setStatusBarColor2(activity, AppController.getInstance(activity).getTunerStatus(R.attr.colorPrimaryDarkCustom));
                    return;
                }
            case -1413862040:
                if (!themeId.equals("amoled")) {
                    break;
                } else if (!isVideoPlayer) {
                    themeRes = R.style.Theme_ZenroTec_Material_AMOLED_Player;
                }
                activity.setTheme(themeRes);
                AppController.getInstance(activity).setStatusBarColor2(activity, AppController.getInstance(activity).getTunerStatus(R.attr.colorPrimaryDarkCustom));
                return;
            case 102970646:
                if (!themeId.equals("light")) {
                    break;
                } else {
                    if (!isVideoPlayer) {
                        themeRes = R.style.Theme_ZenroTec_Material_Light_Player;
                    }
                    activity.setTheme(themeRes);
                    AppController.getInstance(activity).setStatusBarColor2(activity, AppController.getInstance(activity).getTunerStatus(R.attr.colorPrimaryDarkCustom));
                    return;
                }
        }
        // Fallback for any other id, including "dark" or an unknown value: non-video activities
        // get the dark player style.
        if (!isVideoPlayer) {
            themeRes = R.style.Theme_ZenroTec_Material_Dark_Player;
        }
        activity.setTheme(themeRes);
        // Every path ends with the same status bar update, after the theme is set, so the
        // attribute resolves against the new theme.
        AppController.getInstance(activity).setStatusBarColor2(activity, AppController.getInstance(activity).getTunerStatus(R.attr.colorPrimaryDarkCustom));
    }
}
