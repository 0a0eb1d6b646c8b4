/*
 * Stand-in for the Google Mobile Ads SDK (not available here): there is no ad service, so an
 * interstitial never loads and is never shown.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

/**
 * A full-screen ad that never loads.
 */
public final class InterstitialAd {
    private static final String TAG = "InterstitialAd";

    private String adUnitId;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * Loads nothing; only logs the request.
     */
    public void loadAd(AdRequest request) {
        // Unlike the SDK, which throws without an ad unit id, a null id is only logged.
        Log.d(TAG, "No ad service here: interstitial " + adUnitId + " not loaded");
    }

    /**
     * Always false: no ad is ever loaded.
     */
    public boolean isLoaded() {
        return false;
    }

    /**
     * The listener is not kept: with no ad loaded it would never be called.
     */
    public void setAdListener(AdListener listener) {
    }

    /**
     * Does nothing, as no ad is ever loaded.
     */
    public void show() {
    }
}
