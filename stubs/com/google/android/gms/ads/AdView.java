/*
 * Stand-in for the AdMob banner view. The ad service is not rebuilt: it only logs its calls.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdSize adSize;
    private String adUnitId;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request) {
        Log.d("Ads", "banner " + adSize + " " + adUnitId + ": load");
    }

    public void destroy() {
        Log.d("Ads", "banner " + adUnitId + ": destroy");
    }
}
