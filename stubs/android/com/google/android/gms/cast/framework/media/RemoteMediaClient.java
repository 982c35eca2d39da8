package com.google.android.gms.cast.framework.media;

import com.google.android.gms.cast.MediaLoadRequestData;

/** Stand-in of the Cast framework's player on a Chromecast, reached only through a session (none here). */
public abstract class RemoteMediaClient {
    public abstract void load(MediaLoadRequestData request);

    public abstract void stop();
}
