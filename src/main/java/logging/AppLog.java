package logging;

import app.epg.AppController;

/** Logging entry for the database layer; writes through the app's log (AppController.log). */
public final class AppLog {
    private AppLog() {
    }

    public static void log(String message, boolean forceLog, boolean error, boolean debug) {
        AppController.log(message, forceLog, error, debug);
    }

    public static void logException(String message, Exception e) {
        AppController.logException(message, e);
    }
}
