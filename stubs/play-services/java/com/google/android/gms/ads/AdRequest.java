/*
 * Stand-in for the Google Mobile Ads SDK (not available here): a request carrying nothing.
 */
package com.google.android.gms.ads;

/**
 * An ad request, made through Builder.
 */
public final class AdRequest {

    private AdRequest() {
    }

    /**
     * Builds an empty request.
     */
    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
