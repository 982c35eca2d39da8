package com.google.android.gms.ads;

/** Stand-in of the ads library's ad request; it carries nothing, since no ad is ever fetched. */
public final class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    /** Builds an ad request. */
    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
