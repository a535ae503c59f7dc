/*
 * Plays one film chosen elsewhere. onCreate reads the clicked film from the application object,
 * finds the video player view, gives it the film's link, image and title, and then adds a banner
 * ad below the content. Leaving through the toolbar's up arrow or the back button makes a random
 * draw that may ask the stored MainActivity to show a full ad before the activity finishes.
 * onPause and onDestroy unregister from the event bus and release every video player.
 */
package com.dradelor.mostjokingontheearth;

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
    ProgressBar progressBar1;
    JCVideoPlayer videocontroller1;

    Film current;

    public AdView adView;
    PrettyTime p = new PrettyTime(new Locale("vn"));
    SimpleDateFormat fb_dateFormat = new SimpleDateFormat(
            "yyyy-MM-dd'T'hh:mm:ssZZZZZ");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_film);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(null);

        // Can be null; loadFilm then leaves the player without a source.
        current = ((AppApplication)getApplicationContext()).getClickedFilm();

        // setupUI must run before loadFilm, because loadFilm calls videocontroller1 and would
        // throw while that field is still null.
        setupUI();

        loadFilm();

        FrameLayout flContent01 = (FrameLayout)findViewById(R.id.flContent01);

        // The banner matches the parent's width and sits at the bottom centre of flContent01.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER|Gravity.BOTTOM);
        adView = new AdView(FilmActivity.this);

        adView.setAdSize(AdSize.BANNER);
        adView.setBackgroundColor(Color.TRANSPARENT);
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        adView.loadAd(new AdRequest.Builder().build());

        flContent01.addView(adView, params);
    }

    void loadFilm(){
        if(current!=null){
            videocontroller1.setUp(current.getLink(),current.getImage(),current.getTieude(),false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    void setupUI(){
        videocontroller1 = (JCVideoPlayer)findViewById(R.id.videocontroller1);
    }

    /**
     * Returns true for every item, so all menu clicks count as handled, but only the home arrow
     * does anything.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        Log.d("id", id+"");
        if (id == android.R.id.home) {
            videocontroller1.release();
            Random r = new Random();

            int inc;
            // inc is 0 to 10. The values 0, 3, 6 and 9 pick ShowCBAds (4 in 11). Of the rest, 5
            // and 10 pick ShowADMOBAds (2 in 11), and the other 5 values show nothing.
            inc = r.nextInt(11);
            if(ResourcesManager.getActivity()==null){
                // Restored without the feed, so no MainActivity is stored to show an ad.
            } else if(inc%3==0){
                ResourcesManager.getActivity().ShowCBAds();
            } else if(inc%5==0){
                ResourcesManager.getActivity().ShowADMOBAds();
            }

            finish();
        }
        return true;
    }

    @Override
    protected void onPause() {
        EventBus.getDefault().unregister(this);
        super.onPause();
        JCVideoPlayer.releaseAllVideos();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Frees the banner built in onCreate before the activity goes away.
        adView.destroy();
        super.onDestroy();
        JCVideoPlayer.releaseAllVideos();
    }

    @Override
    public void onBackPressed() {

        // Uses the same draw as the up arrow: 4 in 11 for ShowCBAds, 2 in 11 for ShowADMOBAds,
        // otherwise no ad. finish is called in place of the default back handling.
        Random r = new Random();

        int inc;
        inc = r.nextInt(11);
        if(ResourcesManager.getActivity()==null){
            // Restored without the feed, so no MainActivity is stored to show an ad.
        } else if(inc%3==0){
            ResourcesManager.getActivity().ShowCBAds();
        } else if(inc%5==0){
            ResourcesManager.getActivity().ShowADMOBAds();
        }

        finish();
    }

}
