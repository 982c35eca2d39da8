package androidx.mediarouter.media;

import android.os.Bundle;

/** Helpers outlined from the app: the current time in milliseconds, and a bundle holding one string. */
public final class c_2 {
    public static long a() {
        return System.currentTimeMillis();
    }

    public static Bundle b(String key, String value) {
        Bundle bundle = new Bundle();
        bundle.putString(key, value);
        return bundle;
    }
}
