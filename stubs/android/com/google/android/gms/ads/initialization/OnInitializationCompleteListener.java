package com.google.android.gms.ads.initialization;

/** Stand-in of the ads library's listener that MobileAds.initialize calls when done. */
public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus status);
}
