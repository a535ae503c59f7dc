/*
 * Stand-in for the AdMob interstitial. The ad service is not rebuilt: it only logs its calls.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public final class InterstitialAd {
    private String adUnitId;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request) {
        Log.d("Ads", "AdMob interstitial " + adUnitId + ": load");
    }

    public void show() {
        Log.d("Ads", "AdMob interstitial " + adUnitId + ": show");
    }
}
