package androidx.core.app;

import android.content.Context;
import android.content.Intent;

/** Service helper outlined from the app: starts a service as a foreground service (API 26+). */
public final class l_2 {
    public static void h(Context context, Intent intent) {
        context.startForegroundService(intent);
    }
}
