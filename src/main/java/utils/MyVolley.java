/*
 * Keeps one Volley RequestQueue in a static field: init builds it from a Context, and
 * getRequestQueue hands it out but throws IllegalStateException until init has run.
 */
package utils;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Holds the app's one Volley RequestQueue. init runs once, from AppApplication.
 */
public class MyVolley {
    private static RequestQueue mRequestQueue;

    private MyVolley() {
    }

    /**
     * This is package-private, so only classes in utils can call it, and a second call replaces
     * the queue.
     */
    static void init(Context context) {
        mRequestQueue = Volley.newRequestQueue(context);
    }

    public static RequestQueue getRequestQueue() {
        if (mRequestQueue != null) {
            return mRequestQueue;
        } else {
            throw new IllegalStateException("RequestQueue not initialized");
        }
    }
}
