package org.videolan.libvlc.util;

import android.net.Uri;

/** Stand-in of libVLC's Android helpers (org.videolan.libvlc.util.AndroidUtil). */
public final class AndroidUtil {
    public static Uri LocationToUri(String location) {
        return Uri.parse(location);
    }
}
