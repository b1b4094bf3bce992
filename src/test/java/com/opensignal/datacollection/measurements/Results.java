/*
 * Lets tests outside this package build j values, passing the seven arguments to its constructor
 * unchanged and in order.
 */
package com.opensignal.datacollection.measurements;

/**
 * Builds measurement results with chosen values for tests (j's constructor is package-private).
 */
public class Results {

    public static j of(int ping, long download, long upload, long time, int connectionType, double latitude,
                       double longitude) {
        return new j(ping, download, upload, time, connectionType, latitude, longitude);
    }
}
