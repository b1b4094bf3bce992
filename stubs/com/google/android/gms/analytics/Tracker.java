/*
 * Stand-in for Play services' analytics Tracker: sending a hit hands it to its GoogleAnalytics,
 * which keeps and logs it.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends hits; a screen name once set is added to every later hit.
 */
public class Tracker {

    private final GoogleAnalytics analytics;
    private String screenName;

    Tracker(GoogleAnalytics analytics) {
        this.analytics = analytics;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<String, String>(params);
        // Only the screen name is added here. The library's tracker adds all of its set fields to
        // each hit.
        if (screenName != null) {
            hit.put(HitBuilders.SCREEN_NAME, screenName);
        }
        analytics.addHit(hit);
    }
}
