package androidx.constraintlayout.core.state;

import app.epg.AppController;

/** Logging helpers outlined from the app: finish a started message and hand it to AppController.log. */
public final class f_2 {
    // Appends the exception's message to the started text
    public static void d(Throwable e, StringBuilder message, boolean forceLog, boolean error, boolean debug) {
        message.append(e.getMessage());
        AppController.log(message.toString(), forceLog, error, debug);
    }

    public static void f(StringBuilder message, Object value, boolean forceLog, boolean error, boolean debug) {
        message.append(value);
        AppController.log(message.toString(), forceLog, error, debug);
    }
}
