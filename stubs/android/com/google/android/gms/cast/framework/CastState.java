package com.google.android.gms.cast.framework;

/** Stand-in of the Cast framework's cast states (the values the app compares with). */
public final class CastState {
    public static final int NO_DEVICES_AVAILABLE = 1;
    public static final int CONNECTED = 4;

    public static String toString(int state) {
        return state == NO_DEVICES_AVAILABLE ? "NO_DEVICES_AVAILABLE" : state == CONNECTED ? "CONNECTED" : String.valueOf(state);
    }
}
