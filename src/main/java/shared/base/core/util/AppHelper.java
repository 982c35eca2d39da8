/*
 * Keeps one process-wide helper bound to a context, giving the current display size in pixels and
 * passing log messages on to AppController.log.
 */
package shared.base.core.util;

import android.content.Context;
import android.util.DisplayMetrics;

import app.epg.AppController;

/** Display size of the device and a logging entry through the app's log. */
public final class AppHelper {
    private static AppHelper instance;
    private final Context context;

    private AppHelper(Context context) {
        // The application context is kept when there is one, rather than the passed context; the
        // passed context is the fallback.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized AppHelper getInstance(Context context) {
        // Only the first caller's context is used; later calls get the same instance.
        if (instance == null) {
            instance = new AppHelper(context);
        }
        return instance;
    }

    private DisplayMetrics metrics() {
        return context.getResources().getDisplayMetrics();
    }

    /** Current display width in pixels (follows rotation). */
    public int getDisplayWidth() {
        return metrics().widthPixels;
    }

    public int getDisplayHeight() {
        return metrics().heightPixels;
    }

    public static void log(String message, boolean forceLog, boolean error, boolean debug) {
        AppController.log(message, forceLog, error, debug);
    }
}
