package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.AdLoadCallback;

/** Stand-in of the ads library's interstitial load callback. */
public abstract class InterstitialAdLoadCallback extends AdLoadCallback<InterstitialAd> {
}
