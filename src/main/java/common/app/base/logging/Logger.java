package common.app.base.logging;

import app.epg.AppController;

/** Logging entry for the cast connectivity monitor; writes through the app's log (AppController.log). */
public final class Logger {
    private Logger() {
    }

    public static void log(String message, boolean forceLog, boolean error, boolean debug) {
        AppController.log(message, forceLog, error, debug);
    }
}
