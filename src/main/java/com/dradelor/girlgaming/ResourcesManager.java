/*
 * Process-wide singleton that keeps the MainActivity passed to prepareManager. getActivity returns
 * null until that call, and FilmActivity checks for null before showing ads.
 */
package com.dradelor.girlgaming;

public class ResourcesManager {

    private static final ResourcesManager INSTANCE = new ResourcesManager();
    public MainActivity activity = null;
    public int mPoint = 0;
    public static MainActivity getActivity() { return getInstance().activity;}

    public static void prepareManager(MainActivity activity) {
        getInstance().activity = activity;
    }

    public static ResourcesManager getInstance() {
        return INSTANCE;
    }

}
