/*
 * Receives the callback that the Mobile Ads SDK fires once its initialization finishes, and
 * ignores the reported status; AdsManager.initialize passes a new instance to
 * MobileAds.initialize.
 */
package app.main;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

/**
 * Listener after Ads library init.
 */
public final class AdsInitListener implements OnInitializationCompleteListener {

    public AdsInitListener() {
        super();
    }

    @Override
    public void onInitializationComplete(@NonNull InitializationStatus status) {
        // Nothing yet
    }
}
