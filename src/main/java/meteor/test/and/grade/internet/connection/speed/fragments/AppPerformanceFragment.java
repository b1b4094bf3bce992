/*
 * Builds the detail view of one analyzed app against a speed test result: its name, expected
 * performance level, logo, a tinted overview background, a grid of per-activity levels, and three
 * circles for download, upload and ping. newInstance passes the result, analyzer and position to
 * setData, which only stores them in fields. The view-creating method a reads those fields later,
 * so they must be set before the view is built. The header is filled inside a block that catches
 * NullPointerException. The circles and transition names are bound after it in every case.
 */
package meteor.test.and.grade.internet.connection.speed.fragments;

import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.b.q;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Map;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.customviews.Circle;
import meteor.test.and.grade.internet.connection.speed.customviews.CircularTextView;
import meteor.test.and.grade.internet.connection.speed.models.PerformanceFilter;
import meteor.test.and.grade.internet.connection.speed.model.apps.AppSpeedItem;
import meteor.test.and.grade.internet.connection.speed.models.performance.PerformanceLevel;
import meteor.test.and.grade.internet.connection.speed.models.performance.PerformanceThresholds;
import meteor.test.and.grade.internet.connection.speed.models.performance.PerformanceThresholdsFactory;
import meteor.test.and.grade.internet.connection.speed.models.performance.SpeedMetrics;
import meteor.test.and.grade.internet.connection.speed.utils.ResourceIds;
import meteor.test.and.grade.internet.connection.speed.utils.Logger;

public class AppPerformanceFragment extends q {

    private static final String TAG = AppPerformanceFragment.class.getSimpleName();
    private PerformanceFilter result = null;
    private AppSpeedItem analyzer = null;
    /**
     * Stays -1 until setData runs, which gives transition names such as Icon_-1.
     */
    private int position = -1;
    /**
     * These are assigned in bindSpeedCircles, and setCircleMaxValues dereferences them, so it must
     * run after they are found.
     */
    private Circle downloadCircle = null, pingCircle = null, uploadCircle = null;

    public AppPerformanceFragment() {
        // Required empty public constructor
    }

    /**
     * The data goes only into fields through setData, not into a saved bundle.
     */
    public static AppPerformanceFragment newInstance(PerformanceFilter result, AppSpeedItem analyzer, int position) {
        AppPerformanceFragment fragment = new AppPerformanceFragment();

        fragment.setData(result, analyzer, position);
        return fragment;
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_app_performance, container, false);

        // A NullPointerException here is only logged and skips the rest of the header.
        // bindSpeedCircles below sets the circles' values only when there is a result.
        try {
            ((TextView) root.findViewById(R.id.tvName)).setText(analyzer.getName());
            // The level's enum name has its underscores replaced by spaces for display, so a name
            // like A_B shows as A B.
            PerformanceLevel level = analyzer.getPerformance(result);
            ((TextView) root.findViewById(R.id.tvExpected_performance_value)).setText(level.name().replace("_", " "));

            setAppLogo(root);

            // This call also fills the activity grid, so the grid stays empty if an earlier header
            // step threw.
            tintOverviewBackground(root, level);

        } catch (NullPointerException e) {
            Logger.logExceptionWithMessage(TAG, "NPE in onCreateView", e);
        }

        bindSpeedCircles(root);
        applyTransitionNames(root);
        return root;
    }


    private void tintOverviewBackground(View root, PerformanceLevel level) {
        // The cast assumes the layout gives this view a GradientDrawable background; a
        // ClassCastException here is not caught by the surrounding handler.
        GradientDrawable buttonBackground = (GradientDrawable) root.findViewById(R.id.vPerformance_overview_bg).getBackground();
        buttonBackground.setColorFilter(android.support.v4.c.a_2.c(k(), level.getColorRes()), PorterDuff.Mode.SRC_ATOP);

        populateActivityGrid(root);
    }

    private void setAppLogo(View root) {


        ((ImageView) root.findViewById(R.id.ivAppLogo)).setImageResource(analyzer.getLogoResource(k()));

    }

    private void populateActivityGrid(View root) {

        final Map<AppSpeedItem.ActivityInfo, PerformanceLevel> activityLevels = analyzer.getActivityLevels(result);

        final GridLayout gridLayout = root.findViewById(R.id.glActivity_performance);
        // One activity gives 1 column and (1+1)/2 = 1 row; three give 2 columns and 2 rows; five
        // give 2 columns and 3 rows. With zero activities the row count is 0 and the posted loop
        // adds nothing.
        int columns = (activityLevels.keySet().size() > 1) ? 2 : 1;
        gridLayout.setColumnCount(columns);
        final int rows = (activityLevels.keySet().size() + 1) / 2;
        gridLayout.setRowCount(rows);

        // Cells are sized after the grid has been laid out
        gridLayout.post(new Runnable() {
            @Override
            public void run() {
                LayoutInflater layoutInflater = LayoutInflater.from(k());

                for (AppSpeedItem.ActivityInfo activity : activityLevels.keySet()) {
                    // The cell is inflated with no parent, so it gets its layout params only from
                    // addView below; the cast to GridLayout.LayoutParams depends on that addView
                    // happening first.
                    LinearLayout cell = (LinearLayout) layoutInflater.inflate(R.layout.app_performance_single_activity, null);
                    CircularTextView circularTextView = cell.findViewById(R.id.ctvPerformance);
                    circularTextView.setPerformance(activityLevels.get(activity));
                    circularTextView.setStyle(true);

                    TextView activityName = cell.findViewById(R.id.tvActivity_name);
                    // A value below 1 is taken to mean no string resource matches the lowercased
                    // name, and the raw activity name is shown instead.
                    int resourceId = ResourceIds.getResourceId(activity.getName().toLowerCase(),
                            String.class, k());
                    if (resourceId < 1)
                        activityName.setText(activity.getName());
                    else activityName.setText(resourceId);
                    gridLayout.addView(cell);

                    GridLayout.LayoutParams layoutParams = (GridLayout.LayoutParams) cell.getLayoutParams();
                    // This is integer division: a grid 601 pixels wide with 2 columns gives cells
                    // 300 pixels wide.
                    layoutParams.width = gridLayout.getWidth() / columns;
                    layoutParams.height = gridLayout.getHeight() / rows;
                    cell.setLayoutParams(layoutParams);

                    cell.invalidate();

                }
            }
        });


    }

    /**
     * Sets the result, the analyzed app and the position used for the transition names.
     */
    public void setData(PerformanceFilter result, AppSpeedItem analyzer, int position) {

        // These fields are read only when the view is created, so calling setData afterwards does
        // not change a view that is already built.
        this.result = result;

        this.analyzer = analyzer;

        this.position = position;

    }


    /**
     * Labels and maximum values are set even when there is no result; levels, colors and values
     * are set only when a result is present.
     */
    private void bindSpeedCircles(View root) {
        CircularTextView download = root.findViewById(R.id.ctvDownload);
        CircularTextView upload = root.findViewById(R.id.ctvUpload);
        CircularTextView ping = root.findViewById(R.id.ctvPing);

        downloadCircle = root.findViewById(R.id.cDownload);
        uploadCircle = root.findViewById(R.id.cUpload);
        pingCircle = root.findViewById(R.id.cPing);

        // One set of thresholds serves both the circle maximums and the per-metric levels, so the
        // circles' scales match the coloring.
        PerformanceThresholds thresholds = PerformanceThresholdsFactory.create(k());

        setCircleMaxValues(thresholds);

        downloadCircle.setLabel(a(R.string.download));
        uploadCircle.setLabel(a(R.string.upload));
        pingCircle.setLabel(a(R.string.ping));

        // An instance restored through the empty constructor has no result.
        if (result == null) return;

        PerformanceLevel downloadLevel = thresholds.getPerformanceLevel(result.getDownloadSpeed(), SpeedMetrics.Metric.DOWNLOAD);

        download.setPerformance(downloadLevel);
        downloadCircle.setColor(android.support.v4.c.a_2.c(root.getContext(), downloadLevel.getColorRes()));

        PerformanceLevel uploadLevel = thresholds.getPerformanceLevel(result.getUploadSpeed(), SpeedMetrics.Metric.UPLOAD);

        upload.setPerformance(uploadLevel);
        uploadCircle.setColor(android.support.v4.c.a_2.c(root.getContext(), uploadLevel.getColorRes()));

        PerformanceLevel pingLevel = thresholds.getPerformanceLevel(result.getPing(), SpeedMetrics.Metric.LATENCY);

        ping.setPerformance(pingLevel);
        pingCircle.setColor(android.support.v4.c.a_2.c(root.getContext(), pingLevel.getColorRes()));
        // The cast to float happens before dividing, so a download speed of 2500 becomes 2.5
        // rather than 2.
        downloadCircle.setValue((float) result.getDownloadSpeed() / 1000);
        uploadCircle.setValue((float) result.getUploadSpeed() / 1000);
        pingCircle.setValue((float) result.getPing());
    }

    /**
     * Derives the circles' maximum values from the AWESOME performance thresholds.
     */
    private void setCircleMaxValues(PerformanceThresholds thresholds) {
        // The ping maximum is ten times the AWESOME ping threshold, so a threshold of 20 gives a
        // maximum of 200.
        int awesomePing = (int) thresholds.getThresholds(PerformanceLevel.AWESOME).getPing();
        pingCircle.setMaxValue(awesomePing * 10);
        // For an AWESOME download threshold of 15000, 15000 / 1000 * 1.5 = 22.5, which the int
        // cast truncates to 22.
        int downloadMax = (int) (thresholds.getThresholds(PerformanceLevel.AWESOME).getDownload() / 1000 * 1.5);
        downloadCircle.setMaxValue(downloadMax);
        int uploadMax = (int) (thresholds.getThresholds(PerformanceLevel.AWESOME).getUpload() / 1000 * 1.5);
        uploadCircle.setMaxValue(uploadMax);
    }


    public void applyTransitionNames(View root) {
        // Transition names exist only from Lollipop onward, so older devices skip this step. Both
        // names carry position, so each list entry's views get distinct names for shared-element
        // matching.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ((ImageView) root.findViewById(R.id.ivAppLogo)).setTransitionName("Icon_" + position);
            ((TextView) root.findViewById(R.id.tvName)).setTransitionName("Name_" + position);


        }
    }


}
