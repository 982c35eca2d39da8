package com.google.android.gms.ads;

/** Stand-in of the ads library's banner listener; AdView reports each load to it (always a failure here). */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
