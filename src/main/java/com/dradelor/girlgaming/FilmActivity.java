/*
 * Plays one film chosen elsewhere: onCreate reads it from the application object, setupUI looks up
 * the player view, and loadFilm hands the player the film's link, image and title. setupUI must
 * run before loadFilm because loadFilm uses the view. A banner ad is added over the bottom of the
 * content. Leaving by the up button or back rolls a random number that may show an ad through the
 * MainActivity kept in ResourcesManager, and then the activity finishes.
 */
package com.dradelor.girlgaming;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.ocpsoft.pretty.time.PrettyTime;

import de.greenrobot.event.EventBus;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Random;

import model.Film;

import utils.AppApplication;

public class FilmActivity extends AppCompatActivity {

    PrettyTime p = new PrettyTime(new Locale("vn"));
    SimpleDateFormat fb_dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'hh:mm:ssZZZZZ");
    JCVideoPlayer videocontroller1;
    ProgressBar progressBar1;
    Film current;
    public AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_film);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(null);
        // This is null if no film was stored, and loadFilm then leaves the player unset.
        current = ((AppApplication) getApplicationContext()).getClickedFilm();
        setupUI();
        loadFilm();
        //show ads
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.flContent01);
        // Full width, its own height, bottom-centred, so the banner sits along the lower edge of
        // flContent01.
        FrameLayout.LayoutParams adViewLayoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        adView = new AdView(this);
        adView.setAdSize(AdSize.BANNER);
        adView.setBackgroundColor(Color.TRANSPARENT);
        adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        adView.loadAd(new AdRequest.Builder().build());

        frameLayout.addView(adView, adViewLayoutParams);
    }

    void loadFilm(){
        if (current != null){
            videocontroller1.setUp(current.getLink() , current.getImage() , current.getTieude(),false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    void setupUI(){
        videocontroller1 = (JCVideoPlayer) findViewById(R.id.videocontroller1);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();


        Log.d("id", "" + id);

        if (id == android.R.id.home) {
            // Releases the player before the activity finishes.
            videocontroller1.release();
            Random rand = new Random();
            // n runs from 0 to 10. The values 0, 3, 6 and 9 pick the CB ad, 5 and 10 pick the
            // AdMob ad, and the other five values show none. Since 0 matches the first test, it
            // never reaches the second.
            int n = rand.nextInt(11);
            if (ResourcesManager.getActivity() == null) {
                // Restored without the feed, so no MainActivity is stored to show an ad.
            } else if (n % 3 == 0) {
                ResourcesManager.getActivity().ShowCBAds();
            } else if (n % 5 == 0) {
                ResourcesManager.getActivity().ShowADMOBAds();
            }
            finish();
        }
        // Every menu item counts as handled, including items other than home.
        return true;
    }

    @Override
    protected void onPause(){
        EventBus.getDefault().unregister(this);
        super.onPause();
        // Releases every player instance, so video stops when the screen is covered or left.
        JCVideoPlayer.releaseAllVideos();
    }

    @Override
    protected void onDestroy(){
        EventBus.getDefault().unregister(this);
        // The banner is destroyed before the activity itself goes.
        adView.destroy();
        super.onDestroy();
        JCVideoPlayer.releaseAllVideos();
    }

    @Override
    public void onBackPressed() {
        Random rand = new Random();
        // Same draw as the up button: four of the eleven values give CB and two give AdMob. The
        // player is not released here, because onPause releases all videos on the way out.
        int n = rand.nextInt(11);
        if (ResourcesManager.getActivity() == null) {
            // Restored without the feed, so no MainActivity is stored to show an ad.
        } else if (n % 3 == 0) {
            ResourcesManager.getActivity().ShowCBAds();
        } else if (n % 5 == 0) {
            ResourcesManager.getActivity().ShowADMOBAds();
        }
        finish();
    }
}
