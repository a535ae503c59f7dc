/*
 * Keeps one shared MainActivity reference in a static singleton. prepareManager stores it and
 * getActivity returns it, so callers must handle null until it is set.
 */
package com.dradelor.mostjokingontheearth;

public class ResourcesManager {
    private static final ResourcesManager INSTANCE = new ResourcesManager();

    public MainActivity activity = null;

    public int mPoint = 0;

    public static MainActivity getActivity() {
        return getInstance().activity;
    }

    public static void prepareManager(MainActivity _activity) {
        getInstance().activity = _activity;
    }

    public static ResourcesManager getInstance() {
        return INSTANCE;
    }
}
