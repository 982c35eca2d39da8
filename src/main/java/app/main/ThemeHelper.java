package app.main;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;

/** UI mode of the device: flagged on a TV, where the player is worked by keys instead of gestures. */
public final class ThemeHelper {
    public static boolean flagged;

    private ThemeHelper() {
    }

    public static void update(Context context) {
        UiModeManager uiMode = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        flagged = uiMode != null && uiMode.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
    }
}
