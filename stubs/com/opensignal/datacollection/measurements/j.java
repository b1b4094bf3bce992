/*
 * Stand-in for the data-collection SDK's finished speed measurement (obfuscated name j): the
 * measured values, the time, the connection type and the last known location. measurements.i
 * builds it.
 */
package com.opensignal.datacollection.measurements;

/**
 * The result of a finished speed measurement. A value is -1 when its phase failed.
 */
public class j {

    private final int ping;
    private final long download;
    private final long upload;
    private final long time;
    private final int connectionType;
    private final double latitude;
    private final double longitude;

    j(int ping, long download, long upload, long time, int connectionType, double latitude,
      double longitude) {
        this.ping = ping;
        this.download = download;
        this.upload = upload;
        this.time = time;
        this.connectionType = connectionType;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * Ping in ms.
     */
    public int getPing() {
        return ping;
    }

    /**
     * Download speed in kbit/s.
     */
    public long getDownload() {
        return download;
    }

    /**
     * Upload speed in kbit/s.
     */
    public long getUpload() {
        return upload;
    }

    /**
     * When the measurement started, in ms since the epoch.
     */
    public long getTime() {
        return time;
    }

    /**
     * The active network's ConnectivityManager type (e.g. TYPE_WIFI), or -1 with no network.
     */
    public int getConnectionType() {
        return connectionType;
    }

    /**
     * Latitude of the last known location; 0 when there is none or it is not permitted.
     */
    public double getLatitude() {
        return latitude;
    }

    /**
     * Longitude of the last known location; 0 when there is none or it is not permitted.
     */
    public double getLongitude() {
        return longitude;
    }
}
