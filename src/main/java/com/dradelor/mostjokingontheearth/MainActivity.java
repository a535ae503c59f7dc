/*
 * Starts the main screen: it prepares ResourcesManager with this activity, builds and loads an
 * AdMob interstitial, and on a first start puts a MainFragment in as the whole content. ShowCBAds
 * and ShowADMOBAds show a Chartboost or an AdMob interstitial when called, and the AdMob one needs
 * onCreate to have run first.
 */
package com.dradelor.mostjokingontheearth;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.chartboost.sdk.Chartboost;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Shows the feed, and the interstitials that FilmActivity asks for when a film is left.
 */
public class MainActivity extends AppCompatActivity {

    InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ResourcesManager.prepareManager(this);

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        interstitialAd.loadAd(new AdRequest.Builder().build());

        // A state Bundle is only present when the activity is recreated, and then the fragment
        // manager brings back the earlier MainFragment, so adding one here too would stack two
        // feeds.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new MainFragment())
                    .commit();
        }
    }

    public void ShowCBAds() {
        Chartboost.showInterstitial("Default");
    }

    public void ShowADMOBAds() {
        // interstitialAd stays null until onCreate sets it, so calling this any earlier throws
        // NullPointerException.
        interstitialAd.show();
    }
}
