package com.google.android.gms.ads.initialization;

/** Stand-in of the ads library's initialization result; with no ad adapters here it carries nothing. */
public interface InitializationStatus {
}
