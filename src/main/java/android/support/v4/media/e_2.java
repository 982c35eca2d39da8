package android.support.v4.media;

import android.Manifest;
import android.app.Activity;

import androidx.core.content.ContextCompat;

/** Permission helper outlined from the app: the grant state of the storage write permission. */
public final class e_2 {
    public static int a(Activity activity) {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }
}
