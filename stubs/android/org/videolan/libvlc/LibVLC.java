package org.videolan.libvlc;

import android.content.Context;

import java.util.ArrayList;

/** Stand-in of libVLC's instance (org.videolan.libvlc.LibVLC): it loads no native library, and decodes nothing, so its options don't matter. */
public final class LibVLC {
    public LibVLC(Context context, ArrayList<String> options) {
    }

    public void release() {
    }
}
