/*
 * Stand-in for the Chartboost SDK. The ad service is not rebuilt: it only logs its calls.
 */
package com.chartboost.sdk;

import android.util.Log;

public final class Chartboost {

    private Chartboost() {
    }

    public static void showInterstitial(String location) {
        Log.d("Ads", "Chartboost interstitial " + location + ": show");
    }
}
