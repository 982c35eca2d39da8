package org.videolan.libvlc;

import android.content.Context;

import java.util.ArrayList;

/** Stand-in of libVLC's instance (org.videolan.libvlc.LibVLC): it keeps the options it is made with and loads no native library. */
public final class LibVLC {
    public final ArrayList<String> options;

    public LibVLC(Context context, ArrayList<String> options) {
        this.options = options;
    }

    public void release() {
    }
}
