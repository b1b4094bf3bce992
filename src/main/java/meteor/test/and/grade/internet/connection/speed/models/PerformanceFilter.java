/*
 * Holds one speed-test result as passed in, offers getters only, and identifies the result by its
 * id alone.
 */
package meteor.test.and.grade.internet.connection.speed.models;

/**
 * One stored speed-test result. Speeds are in kbit/s, ping in ms, time in ms since the epoch.
 * Latitude and longitude 0,0 mean no location. Two results are equal when their ids are.
 */
public class PerformanceFilter {

    /**
     * The only identity: equals and hashCode read just this field, so two results with the same id
     * but different values count as one in sets and as map keys.
     */
    private long id;
    private double downloadSpeed;
    private double uploadSpeed;
    /**
     * May be negative, and PerformanceThresholds grades a negative ping as POOR.
     */
    private double ping;
    private int connectionTypeId;
    private String summary;
    private double latitude;
    private double longitude;
    private long time;

    public PerformanceFilter(long id, double downloadSpeed, double uploadSpeed, double ping, int connectionTypeId,
                             String summary, double latitude, double longitude, long time) {
        this.id = id;
        this.downloadSpeed = downloadSpeed;
        this.uploadSpeed = uploadSpeed;
        this.ping = ping;
        this.connectionTypeId = connectionTypeId;
        this.summary = summary;
        this.latitude = latitude;
        this.longitude = longitude;
        this.time = time;
    }

    public long getId() {
        return id;
    }

    public double getDownloadSpeed() {
        return downloadSpeed;
    }

    public double getUploadSpeed() {
        return uploadSpeed;
    }

    public double getPing() {
        return ping;
    }

    /**
     * One of ConnectivityManager.TYPE_*.
     */
    public int getConnectionTypeId() {
        return connectionTypeId;
    }

    public String getSummary() {
        return summary;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public long getTime() {
        return time;
    }

    @Override
    public boolean equals(Object o) {
        // instanceof is false for null, so equals(null) returns false rather than throwing.
        return o instanceof PerformanceFilter && ((PerformanceFilter) o).id == id;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits by XOR of its two halves, the same value Long.hashCode
        // gives, so equal ids always give equal hashes.
        return (int) (id ^ (id >>> 32));
    }
}
