/*
 * Grades one measured value against per-level edges. getPerformanceLevel walks the levels from
 * AWESOME down and returns the first whose edge the value meets. It reads each edge through
 * getThresholds, which returns a needs-nothing edge for any level absent from the map.
 */
package meteor.test.and.grade.internet.connection.speed.models.performance;

import java.util.EnumMap;
import java.util.Map;

/**
 * The least download, upload and the highest ping each level needs. POOR needs nothing, so a
 * value below every other level's edge is POOR.
 */
public class PerformanceThresholds {

    /**
     * Download 0, upload 0 and infinite ping, so every non-negative speed and every finite ping
     * reaches it.
     */
    private static final SpeedMetrics NOTHING = new SpeedMetrics(0, 0, Double.POSITIVE_INFINITY);

    private Map<PerformanceLevel, SpeedMetrics> thresholds = new EnumMap<>(PerformanceLevel.class);

    /**
     * Levels missing from the map need nothing.
     */
    public PerformanceThresholds(Map<PerformanceLevel, SpeedMetrics> thresholds) {
        // The entries are copied into this object's own EnumMap, so later changes to the caller's
        // map do not reach it.
        this.thresholds.putAll(thresholds);
    }

    public SpeedMetrics getThresholds(PerformanceLevel level) {
        SpeedMetrics metrics = thresholds.get(level);
        return metrics != null ? metrics : NOTHING;
    }

    /**
     * The best level whose edge the value reaches: at least its download or upload, at most its
     * ping (lower ping is better). A negative ping is a failed measurement and is POOR.
     */
    public PerformanceLevel getPerformanceLevel(double value, SpeedMetrics.Metric metric) {
        if (metric == SpeedMetrics.Metric.LATENCY && value < 0) {
            return PerformanceLevel.POOR;
        }
        PerformanceLevel[] levels = PerformanceLevel.values();
        // The loop stops before index 0, so POOR is never tested and serves as the fallback. A
        // level missing from the map is reached by any value because its edge is NOTHING. Example:
        // with download edges AVERAGE 1000, GOOD 5000, GREAT 20000 and AWESOME 50000, a value of
        // 8000 fails AWESOME and GREAT, meets GOOD, and returns GOOD.
        for (int i = levels.length - 1; i > 0; i--) {
            SpeedMetrics edge = getThresholds(levels[i]);
            boolean reached;
            switch (metric) {
                case DOWNLOAD:
                    reached = value >= edge.getDownload();
                    break;
                case UPLOAD:
                    reached = value >= edge.getUpload();
                    break;
                default:
                    // LATENCY lands here. NaN fails every comparison and ends as POOR.
                    reached = value <= edge.getPing();
                    break;
            }
            if (reached) {
                return levels[i];
            }
        }
        return PerformanceLevel.POOR;
    }

    @Override
    public String toString() {
        return "PerformanceThresholds" + thresholds;
    }
}
