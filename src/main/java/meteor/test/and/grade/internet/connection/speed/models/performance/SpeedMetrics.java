/*
 * Three numbers used both as a measurement and as a level's edge in PerformanceThresholds, which
 * picks the field to compare by Metric.
 */
package meteor.test.and.grade.internet.connection.speed.models.performance;

/**
 * A download and upload speed (kbit/s) and a ping (ms).
 */
public class SpeedMetrics {

    /**
     * LATENCY selects the ping field and is the only metric where a lower value is better.
     */
    public enum Metric {
        DOWNLOAD,
        UPLOAD,
        LATENCY
    }

    private double download;
    private double upload;
    private double ping;

    public SpeedMetrics(double download, double upload, double ping) {
        this.download = download;
        this.upload = upload;
        this.ping = ping;
    }

    public double getDownload() {
        return download;
    }

    public double getUpload() {
        return upload;
    }

    public double getPing() {
        return ping;
    }

    @Override
    public String toString() {
        return "download=" + download + " upload=" + upload + " ping=" + ping;
    }
}
