package com.google.android.gms.cast.framework;

/** Stand-in of the Cast framework's cast state listener. */
public interface CastStateListener {
    void onCastStateChanged(int castState);
}
