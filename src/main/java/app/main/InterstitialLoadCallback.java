/*
 * Shows an interstitial ad on the given activity as soon as Google Mobile Ads reports that it has
 * loaded. A load failure is passed to the superclass and is otherwise dropped.
 */
package app.main;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.Objects;

public final class InterstitialLoadCallback extends InterstitialAdLoadCallback {

    public final Activity activity;

    public InterstitialLoadCallback(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAdLoaded(@NonNull final InterstitialAd interstitialAd)
    {

        super.onAdLoaded(interstitialAd);
        // The ad is shown straight from the load callback, so no reference to it is kept.
        interstitialAd.show(this.activity);


    }

    @Override
    public final void onAdFailedToLoad(@NonNull LoadAdError loadAdError)
    {
        super.onAdFailedToLoad(loadAdError);
        Objects.toString(loadAdError);
    }
}
