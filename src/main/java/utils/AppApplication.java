package utils;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;

import model.Film;

/**
 * Sets up Fresco and the Volley queue once, and keeps the film that was last tapped in the feed.
 */
public class AppApplication extends Application {

    private Film clickedFilm;

    @Override
    public void onCreate() {
        super.onCreate();
        Fresco.initialize(this);
        MyVolley.init(this);
    }

    public Film getClickedFilm() {
        return clickedFilm;
    }

    public void setClickedFilm(Film clickedFilm) {
        this.clickedFilm = clickedFilm;
    }
}
