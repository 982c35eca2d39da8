package app.core;

import android.content.Context;

/** Process-wide state: the application context, set when the application starts. */
public final class AppState {
    public static Context appContext;

    private AppState() {
    }
}
