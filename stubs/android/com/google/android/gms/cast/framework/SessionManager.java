package com.google.android.gms.cast.framework;

/** Stand-in of the Cast framework's session manager: without a Chromecast there is never a session. */
public final class SessionManager {
    public CastSession getCurrentCastSession() {
        return null;
    }

    public void endCurrentSession(boolean stopCasting) {
    }
}
