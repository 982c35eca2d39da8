package app.main;

import com.google.android.gms.ads.AdListener;

/**
 * Listener for loading Ads.
 */
public final class AdLoadListener extends AdListener {

    public AdLoadListener() {
        super();
    }

    /**
     * Calls super first, so the base class behaviour is kept.
     */
    @Override
    public void onAdLoaded() {
        super.onAdLoaded();

        // Nothing yet
    }
}
