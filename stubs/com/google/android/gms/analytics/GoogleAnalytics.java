/*
 * Stand-in for Play services' GoogleAnalytics: hands out trackers and keeps, in memory, the hits
 * they send (nothing leaves the device); getHits() reads them back.
 */
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The analytics entry point; one instance per process.
 */
public class GoogleAnalytics {

    static final String TAG = "GoogleAnalytics";

    private static GoogleAnalytics instance;

    private final List<Map<String, String>> hits = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /**
     * A new tracker; the configuration resource is not read.
     */
    public Tracker newTracker(int configResId) {
        return new Tracker(this);
    }

    public void reportActivityStart(Activity activity) {
        // These calls are only logged here. The library uses them for automatic activity reports
        // when its configuration enables them.
        Log.d(TAG, "activity start: " + activity.getClass().getSimpleName());
    }

    public void reportActivityStop(Activity activity) {
        Log.d(TAG, "activity stop: " + activity.getClass().getSimpleName());
    }

    /**
     * The hits sent by this instance's trackers, oldest first (the list itself, so tests can clear
     * it).
     */
    public List<Map<String, String>> getHits() {
        return hits;
    }

    void addHit(Map<String, String> hit) {
        Log.d(TAG, "hit: " + hit);
        hits.add(hit);
    }
}
