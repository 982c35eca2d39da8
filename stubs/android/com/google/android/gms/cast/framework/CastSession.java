package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.framework.media.RemoteMediaClient;

/** Stand-in of the Cast framework's session with a Chromecast; none is made here (see SessionManager). */
public abstract class CastSession {
    public abstract boolean isConnected();

    public abstract RemoteMediaClient getRemoteMediaClient();
}
