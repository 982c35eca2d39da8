package com.google.android.gms.cast.framework;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.mediarouter.media.MediaRouteSelector;

import com.google.android.gms.cast.CastMediaControlIntent;

/**
 * Stand-in of the Cast framework's context (play-services-cast-framework), which needs Google Play
 * services: no Chromecast is ever found here, so the cast state stays NO_DEVICES_AVAILABLE and no
 * session starts. Its route selector asks the media router for Chromecasts that run the receiver
 * application of the options provider the manifest names.
 */
public final class CastContext {
    private static CastContext instance;
    private final MediaRouteSelector selector;
    private final SessionManager sessionManager = new SessionManager();

    private CastContext(Context context) throws ReflectiveOperationException, PackageManager.NameNotFoundException {
        String provider = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA)
                .metaData.getString("com.google.android.gms.cast.framework.OPTIONS_PROVIDER_CLASS_NAME");
        CastOptions options = ((OptionsProvider) Class.forName(provider).getDeclaredConstructor().newInstance()).getCastOptions(context);
        selector = new MediaRouteSelector.Builder()
                .addControlCategory(CastMediaControlIntent.categoryForCast(options.getReceiverApplicationId())).build();
    }

    public static synchronized CastContext getSharedInstance(Context context) {
        if (instance == null) {
            try {
                instance = new CastContext(context.getApplicationContext());
            } catch (ReflectiveOperationException | PackageManager.NameNotFoundException | RuntimeException e) {
                throw new IllegalStateException("No cast options provider", e);
            }
        }
        return instance;
    }

    /** The state never changes here, so listeners are never called. */
    public void addCastStateListener(CastStateListener listener) {
    }

    public int getCastState() {
        return CastState.NO_DEVICES_AVAILABLE;
    }

    public MediaRouteSelector getMergedSelector() {
        return selector;
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }
}
