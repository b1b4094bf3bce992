/*
 * Rates one catalogue app against a stored test result. Each ActivityInfo grades the result's
 * download, upload and ping against its own PerformanceThresholds and keeps the lowest of the
 * three. The app's rating is the lowest over all its activities, and getActivityLevels returns the
 * same per-activity grades in catalogue order. Lower means closer to POOR, by the enum's
 * declaration order.
 */
package meteor.test.and.grade.internet.connection.speed.model.apps;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.models.PerformanceFilter;
import meteor.test.and.grade.internet.connection.speed.models.performance.PerformanceLevel;
import meteor.test.and.grade.internet.connection.speed.models.performance.PerformanceThresholds;
import meteor.test.and.grade.internet.connection.speed.models.performance.SpeedMetrics;
import meteor.test.and.grade.internet.connection.speed.utils.ResourceIds;

/**
 * An app from the catalogue (res/raw/app_catalogue.json) with the activities it is used for and
 * what each level of each activity needs.
 */
public class AppSpeedItem {

    /**
     * One thing the app is used for, e.g. browsing or a video call. Its name, lower-cased, is
     * also the name of the string resource shown for it.
     */
    public static class ActivityInfo {
        private String name;
        /**
         * Grades for this activity alone, built by PerformanceThresholdsFactory from the
         * catalogue's levels object.
         */
        private PerformanceThresholds thresholds;

        public ActivityInfo(String name, PerformanceThresholds thresholds) {
            this.name = name;
            this.thresholds = thresholds;
        }

        public String getName() {
            return name;
        }

        /**
         * The worst of the download, upload and ping levels of the result.
         */
        private PerformanceLevel getLevel(PerformanceFilter result) {
            PerformanceLevel download = thresholds.getPerformanceLevel(result.getDownloadSpeed(), SpeedMetrics.Metric.DOWNLOAD);
            PerformanceLevel upload = thresholds.getPerformanceLevel(result.getUploadSpeed(), SpeedMetrics.Metric.UPLOAD);
            PerformanceLevel ping = thresholds.getPerformanceLevel(result.getPing(), SpeedMetrics.Metric.LATENCY);
            // For example, download GREAT, upload GOOD and ping AVERAGE give AVERAGE.
            return worst(worst(download, upload), ping);
        }
    }

    private String name;
    private String packageName;
    private String logo;
    /**
     * Kept as passed; the constructor does not copy the list.
     */
    private List<ActivityInfo> activities;

    public AppSpeedItem(String name, String packageName, String logo, List<ActivityInfo> activities) {
        this.name = name;
        this.packageName = packageName;
        this.logo = logo;
        this.activities = activities;
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    /**
     * The drawable named in the catalogue; 0 when there is none of that name.
     */
    public int getLogoResource(Context context) {
        return ResourceIds.getResourceId(logo, R.drawable.class, context);
    }

    /**
     * The worst level of the app's activities for the result (AWESOME for an app without
     * activities).
     */
    public PerformanceLevel getPerformance(PerformanceFilter result) {
        // Starting from the best level works because worst never returns anything better than
        // either argument, so each activity can only lower the result.
        PerformanceLevel level = PerformanceLevel.AWESOME;
        for (ActivityInfo activity : activities) {
            level = worst(level, activity.getLevel(result));
        }
        return level;
    }

    /**
     * Each activity's level for the result, in catalogue order.
     */
    public Map<ActivityInfo, PerformanceLevel> getActivityLevels(PerformanceFilter result) {
        // LinkedHashMap keeps catalogue order. ActivityInfo does not override equals, so keys
        // compare by identity, and two activities with the same name both appear.
        Map<ActivityInfo, PerformanceLevel> levels = new LinkedHashMap<>();
        for (ActivityInfo activity : activities) {
            levels.put(activity, activity.getLevel(result));
        }
        return levels;
    }

    private static PerformanceLevel worst(PerformanceLevel a, PerformanceLevel b) {
        // compareTo follows declaration order, POOR first, and a tie returns a. For example,
        // worst(GOOD, AVERAGE) is AVERAGE.
        return a.compareTo(b) <= 0 ? a : b;
    }
}
