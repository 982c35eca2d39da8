package com.google.android.gms.cast.framework;

import android.content.Context;

import java.util.List;

/** Stand-in of the Cast framework's options provider, the class the manifest names for CastContext. */
public interface OptionsProvider {
    CastOptions getCastOptions(Context context);

    List<SessionProvider> getAdditionalSessionProviders(Context context);
}
