/*
 * Stand-in for the Google Mobile Ads SDK (not available here): the listener of InterstitialAd.
 */
package com.google.android.gms.ads;

/**
 * Receives ad events; subclasses override what they need.
 */
public abstract class AdListener {

    /**
     * Called when the user closes the ad; does nothing by default.
     */
    public void onAdClosed() {
    }
}
