/*
 * Stand-in for the mobile ads SDK (not served): an ad "loads" at once and tells its listener; no network.
 */
package com.google.android.gms.ads;

import android.content.Context;

/**
 * A full-screen ad: show() reports it opened, then closed.
 */
public class InterstitialAd {

    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        if (adListener != null) {
            adListener.onAdLoaded();
        }
    }

    public void show() {
        if (adListener != null) {
            adListener.onAdOpened();
            adListener.onAdClosed();
        }
    }
}
