package androidx.appcompat.widget;

import android.app.Activity;

import androidx.core.app.ActivityCompat;

/** Permission helper outlined from the app: asks the user for the given runtime permissions. */
public final class e_2 {
    // No caller handles the answer, so one request code serves every request
    public static final int REQUEST_CODE = 1;

    public static void f(Activity activity, String[] permissions) {
        ActivityCompat.requestPermissions(activity, permissions, REQUEST_CODE);
    }
}
