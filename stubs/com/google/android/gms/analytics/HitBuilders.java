/*
 * Stand-in for Play services' analytics HitBuilders: the builders make a hit's parameter map, with
 * the real library's parameter keys.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Builders for event and screen-view hits.
 */
public class HitBuilders {

    /** Hit type: "event" or "screenview". */
    public static final String HIT_TYPE = "&t";
    public static final String CATEGORY = "&ec";
    public static final String ACTION = "&ea";
    public static final String LABEL = "&el";
    public static final String VALUE = "&ev";
    public static final String SCREEN_NAME = "&cd";

    /**
     * Builds an event hit.
     */
    public static class EventBuilder {

        private final Map<String, String> params = new HashMap<String, String>();

        /**
         * Only category, action, label and value can be set here. The library's builders also take
         * custom dimensions, metrics and arbitrary parameters through set.
         */
        public EventBuilder() {
            params.put(HIT_TYPE, "event");
        }

        public EventBuilder setCategory(String category) {
            params.put(CATEGORY, category);
            return this;
        }

        public EventBuilder setAction(String action) {
            params.put(ACTION, action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            params.put(LABEL, label);
            return this;
        }

        public EventBuilder setValue(long value) {
            params.put(VALUE, Long.toString(value));
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<String, String>(params);
        }
    }

    /**
     * Builds a screen-view hit (the tracker adds the screen name).
     */
    public static class ScreenViewBuilder {

        public Map<String, String> build() {
            Map<String, String> params = new HashMap<String, String>();
            params.put(HIT_TYPE, "screenview");
            return params;
        }
    }
}
