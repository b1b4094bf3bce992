/*
 * Builds the extension view once, in the constructor, using the application context. It inflates
 * the layout, then adds one CircularTextView per PerformanceLevel to its grid in enum order from
 * POOR to AWESOME, each with a margin of Utils.dpToPx(context, 2) on every side. getView returns
 * that same view on every call.
 */
package meteor.test.and.grade.internet.connection.speed.monster;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridLayout;

import meteor.test.and.grade.internet.connection.speed.Application;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.customviews.CircularTextView;
import meteor.test.and.grade.internet.connection.speed.models.performance.PerformanceLevel;
import meteor.test.and.grade.internet.connection.speed.utils.Utils;

/**
 * Extension row of the apps dialog: a caption and one labelled badge per performance level, from
 * the worst to the best.
 */
public class AppPerformanceDialogContent {
    private View view = null;

    public AppPerformanceDialogContent() {
        Context context = Application.getAppContext();
        // Inflated with no parent, so whoever takes the view must add it to a container.
        view = LayoutInflater.from(context).inflate(R.layout.monster_extension_app_performance, null);
        GridLayout levels = view.findViewById(R.id.layoutPerformanceLevels);
        int margin = Utils.dpToPx(context, 2);

        // A constant added to PerformanceLevel gets its badge here with no further change.
        for (PerformanceLevel level : PerformanceLevel.values()) {
            CircularTextView levelView = new CircularTextView(context);
            levelView.setPerformance(level);
            levelView.setTextSize(10);
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.setMargins(margin, margin, margin, margin);
            levels.addView(levelView, params);
        }
    }

    public View getView() {
        return view;
    }
}
