/*
 * Holds an installed app's label, icon and level string exactly as passed to the constructor.
 */
package meteor.test.and.grade.internet.connection.speed.model;

import android.graphics.drawable.Drawable;

/**
 * An installed app: its label, icon and expected performance level.
 */
public class AppInfo {

    private String label;
    private Drawable icon;
    /**
     * Free-form text, not a PerformanceLevel constant.
     */
    private String level;

    public AppInfo(String label, Drawable icon, String level) {
        this.label = label;
        this.icon = icon;
        this.level = level;
    }
}
