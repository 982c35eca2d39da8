package androidx.appcompat.widget;

import android.Manifest;
import android.app.Activity;

import androidx.core.content.ContextCompat;

/** Permission helper outlined from the app: the grant state of the notification permission. */
public final class f_2 {
    public static int a(Activity activity) {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS);
    }
}
