package com.google.android.gms.cast.framework;

/** Stand-in of the Cast framework's provider of other session kinds (the app adds none). */
public abstract class SessionProvider {
}
