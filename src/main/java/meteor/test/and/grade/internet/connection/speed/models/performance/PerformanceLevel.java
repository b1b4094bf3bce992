/*
 * Five grades whose order carries meaning: AppSpeedItem's worst and PerformanceThresholds'
 * top-down search both use ordinal order, so reordering the constants changes every grade.
 */
package meteor.test.and.grade.internet.connection.speed.models.performance;

import meteor.test.and.grade.internet.connection.speed.R;

/**
 * Performance grades from worst to best, each with its colour resource.
 */
public enum PerformanceLevel {
    POOR(R.color.speed_color_poor),
    AVERAGE(R.color.speed_color_average),
    GOOD(R.color.speed_color_good),
    GREAT(R.color.speed_color_great),
    AWESOME(R.color.speed_color_awesome);

    /**
     * Colour resource id, returned unchanged by getColorRes.
     */
    private int colorRes;

    private PerformanceLevel(int colorRes) {
        this.colorRes = colorRes;
    }

    public int getColorRes() {
        return colorRes;
    }
}
