package com.google.android.gms.ads;

/** Stand-in of the ads library's load callback of full-screen ads; here every load ends in onAdFailedToLoad. */
public abstract class AdLoadCallback<AdT> {
    public void onAdLoaded(AdT ad) {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
