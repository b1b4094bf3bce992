/*
 * Tests the app list on MainActivity and the screens it leads to, the per-app details and the app
 * chooser, against a local SpeedTestServer. Each test resets statics and drops the
 * SpeedTestManager instance before building MainActivity, so only this test's runs count. Expected
 * grades come from PerformanceThresholdsFactory applied to the manager's latest test, and are
 * compared with what rows, labels and circles show. The list's last row is the add-more row, so
 * app rows number childCount minus one.
 */
package meteor.test.and.grade.internet.connection.speed.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.opensignal.datacollection.measurements.Results;
import com.opensignal.datacollection.measurements.SpeedTestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.TestSupport;
import meteor.test.and.grade.internet.connection.speed.activities.AppChooserActivity;
import meteor.test.and.grade.internet.connection.speed.activities.AppPerformanceActivity;
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;
import meteor.test.and.grade.internet.connection.speed.customviews.Circle;
import meteor.test.and.grade.internet.connection.speed.customviews.CircularTextView;
import meteor.test.and.grade.internet.connection.speed.managers.SpeedTestManager;
import meteor.test.and.grade.internet.connection.speed.model.apps.AppSpeedItem;
import meteor.test.and.grade.internet.connection.speed.models.PerformanceFilter;
import meteor.test.and.grade.internet.connection.speed.models.performance.PerformanceLevel;
import meteor.test.and.grade.internet.connection.speed.models.performance.PerformanceThresholdsFactory;
import meteor.test.and.grade.internet.connection.speed.models.performance.SpeedMetrics.Metric;

import static org.junit.Assert.*;
import static meteor.test.and.grade.internet.connection.speed.TestSupport.awaitTests;
import static meteor.test.and.grade.internet.connection.speed.TestSupport.drag;
import static meteor.test.and.grade.internet.connection.speed.TestSupport.shown;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppListTest {

    private final SpeedTestServer server = new SpeedTestServer();
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetStatics();
        // Nulling the singleton makes the manager be built afresh for this test, so getTestCount
        // and getLatestTest reflect this test's runs.
        ReflectionHelpers.setStaticField(SpeedTestManager.class, "instance", null);
        server.start(0);
        System.setProperty(SpeedTestServer.SERVER_PROPERTY, "http://127.0.0.1:" + server.getPort());
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Two seconds let MainActivity's start-up work settle. Whatever it started meanwhile is
        // cleared, so later getNextStartedActivity calls see only what the test triggers.
        idle(2000);
        shadowOf(main).clearNextStartedActivities();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Runs a real test, then checks the graded circles, one graded row per app plus the add-more
     * row, and a details screen opened from row 1.
     */
    @Test
    public void rowsShowLevelsAfterTestAndTapOpensDetails() throws Exception {
        main.findViewById(R.id.btStartTest).performClick();
        long deadline = System.nanoTime() + 20_000_000_000L;
        // The first row's label has no level until a result exists. The wall-clock deadline bounds
        // the wait because the worker runs in real time, and the extra 2 s afterwards lets the
        // other rows and the circle animations finish.
        while (level(row(0), R.id.ctvPerformance) == null && System.nanoTime() < deadline) {
            Thread.sleep(50);
            idle(100);
        }
        idle(2000);
        PerformanceFilter result = SpeedTestManager.getInstance().getLatestTest();
        graded(main, R.id.labelDownload, R.id.circleDownload, result.getDownloadSpeed() / 1000, Metric.DOWNLOAD);
        graded(main, R.id.labelUpload, R.id.circleUpload, result.getUploadSpeed() / 1000, Metric.UPLOAD);
        graded(main, R.id.labelPing, R.id.circlePing, result.getPing(), Metric.LATENCY);
        List<AppSpeedItem> apps = PerformanceThresholdsFactory.getAppItems(main);
        // One row per app item, plus the add-more row at the end.
        assertEquals(apps.size() + 1, rows().getChildCount());
        for (int i = 0; i < apps.size(); i++) {
            PerformanceLevel expected = apps.get(i).getPerformance(result);
            TextView label = (TextView) row(i).findViewById(R.id.ctvPerformance);
            assertEquals(apps.get(i).getName(), text(row(i), R.id.tvName));
            assertEquals(expected, level(row(i), R.id.ctvPerformance));
            assertEquals(View.VISIBLE, label.getVisibility());
            // Each label's text colour is the level's colour resource, resolved through the
            // activity.
            assertEquals(main.getColor(expected.getColorRes()), label.getCurrentTextColor());
        }
        assertEquals(main.getString(R.string.add_more), text(row(apps.size()), R.id.tvName));

        // Row 1 is tapped so the details are for an item other than the first. Robolectric only
        // records the started intent, so the details activity is built from it by hand.
        row(1).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(AppPerformanceActivity.class.getName(), intent.getComponent().getClassName());
        Activity details = Robolectric.buildActivity(AppPerformanceActivity.class, intent).setup().get();
        idle(500);
        AppSpeedItem app = apps.get(1);
        PerformanceLevel level = app.getPerformance(result);
        View root = details.findViewById(R.id.flAppPerformanceContainer);
        assertEquals(app.getName(), text(root, R.id.tvName));
        assertEquals(app.getLogoResource(main), shadowOf(((ImageView) root.findViewById(R.id.ivAppLogo)).getDrawable()).getCreatedFromResId());
        assertEquals(level.name(), text(root, R.id.tvExpected_performance_value));
        // The overview background is tinted with SRC_ATOP in the level's colour.
        // PorterDuffColorFilter equality compares colour and mode.
        assertEquals(new PorterDuffColorFilter(main.getColor(level.getColorRes()), PorterDuff.Mode.SRC_ATOP),
                root.findViewById(R.id.vPerformance_overview_bg).getBackground().getColorFilter());
        ViewGroup grid = (ViewGroup) root.findViewById(R.id.glActivity_performance);
        List<String> cells = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            cells.add(text(grid.getChildAt(i), R.id.tvActivity_name) + "=" + level(grid.getChildAt(i), R.id.ctvPerformance));
        }
        List<String> expected = new ArrayList<>();
        // Each expected cell pairs the string resource named by the activity's name with its
        // level, in getActivityLevels' iteration order. The grid must therefore list the cells in
        // that same order.
        for (Map.Entry<AppSpeedItem.ActivityInfo, PerformanceLevel> e : app.getActivityLevels(result).entrySet()) {
            expected.add(main.getString(main.getResources().getIdentifier(e.getKey().getName(), "string",
                    main.getPackageName())) + "=" + e.getValue());
        }
        assertEquals(expected, cells);
        graded(details, R.id.ctvDownload, R.id.cDownload, result.getDownloadSpeed() / 1000, Metric.DOWNLOAD);
        graded(details, R.id.ctvUpload, R.id.cUpload, result.getUploadSpeed() / 1000, Metric.UPLOAD);
        graded(details, R.id.ctvPing, R.id.cPing, result.getPing(), Metric.LATENCY);
    }

    /**
     * A fragment built with no arguments and added to a plain Activity must still create and show
     * its view.
     */
    @Test
    public void detailsFragmentMadeAgainWithoutItsDataShows() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AppPerformanceFragment restored = new AppPerformanceFragment();
        host.getFragmentManager().beginTransaction().add(android.R.id.content, restored).commitNow();
        assertTrue(restored.getView().isShown());
    }

    @Test
    public void tapBeforeResultShowsSnackbar() {
        // A test stored by an earlier session does not count.
        SpeedTestManager.getInstance().saveTest(Results.of(20, 9000, 3000, System.currentTimeMillis(), 1, 0, 0));
        // The stored test does not count for this session, so the tap starts nothing. The message
        // is read from the last view added to android.R.id.content.
        row(0).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        ViewGroup content = (ViewGroup) main.findViewById(android.R.id.content);
        View last = content.getChildAt(content.getChildCount() - 1);
        assertEquals(main.getString(R.string.no_speed_test_results_in_history), ((TextView) last).getText().toString());
    }

    /**
     * Both btAddMore and the add-more row open AppChooserActivity. The chooser's intent, taken
     * from the second start, is reused to deliver the result to main.
     */
    @Test
    public void chooserStoresChoiceAndListShowsIt() {
        main.findViewById(R.id.btAddMore).performClick();
        assertEquals(AppChooserActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        row(rows().getChildCount() - 1).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(AppChooserActivity.class.getName(), intent.getComponent().getClassName());

        AppChooserActivity chooser = Robolectric.buildActivity(AppChooserActivity.class, intent).setup().get();
        ViewGroup list = (ViewGroup) chooser.findViewById(R.id.llAppChooserList);
        List<AppSpeedItem> all = PerformanceThresholdsFactory.getAllAppItems(chooser);
        assertEquals(all.size(), list.getChildCount());
        for (int i = 0; i < all.size(); i++) {
            CheckBox box = (CheckBox) list.getChildAt(i);
            assertEquals(all.get(i).getName(), box.getText().toString());
            // Every item of getAllAppItems gets a box, and all are checked except items 1 and 4,
            // matching the apps the list showed.
            assertEquals(i != 1 && i != 4, box.isChecked());
        }
        // Nothing has changed yet, so the chooser's result is still RESULT_CANCELED (0).
        assertEquals(Activity.RESULT_CANCELED, shadowOf(chooser).getResultCode());
        list.getChildAt(1).performClick();
        list.getChildAt(0).performClick();
        // Checking item 1 and unchecking item 0 changes the choice, and the result code becomes 1.
        assertEquals(1, shadowOf(chooser).getResultCode());

        // Robolectric does not deliver results by itself, so result 1 is handed to main for the
        // chooser's intent.
        shadowOf(main).receiveResult(intent, 1, null);
        idle(100);
        assertEquals(View.VISIBLE, main.findViewById(R.id.layoutRefreshTest).getVisibility());
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows().getChildCount() - 1; i++) {
            names.add(text(row(i), R.id.tvName));
        }
        // The checked items go from 0, 2, 3, 5 to 1, 2, 3, 5, and the list shows them in
        // getAllAppItems order.
        assertEquals(List.of(all.get(1).getName(), all.get(2).getName(), all.get(3).getName(), all.get(5).getName()), names);
    }

    /**
     * Everything here goes by touch through the window: dismiss the welcome, start a test and wait
     * for it, then dismiss the apps tip.
     */
    @Test
    public void dragShowsTheAddRowAndItsTouchOpensTheChooser() throws Exception {
        idle(1000);
        drag(main.findViewById(R.id.btPrimary), 0, 0); // the welcome's Got it
        drag(main.findViewById(R.id.btStartTest), 0, 0);
        awaitTests(1);
        idle(4500);
        drag(main.findViewById(R.id.btPrimary), 0, 0); // the apps tip's Got it
        View add = row(rows().getChildCount() - 1);
        // Before scrolling, the add-more row is not fully on screen.
        assertFalse(shown(add));
        // A 250 px drag to the left, made of 42 six-pixel moves, scrolls the row strip until row 3
        // and the add row are both fully shown.
        drag(row(1), -250, 0);
        assertTrue(shown(row(3)) && shown(add));
        drag(add, 0, 0);
        assertEquals(AppChooserActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    private ViewGroup rows() {
        return (ViewGroup) main.findViewById(R.id.recyclerView);
    }

    private View row(int i) {
        return rows().getChildAt(i);
    }

    /**
     * The level a CircularTextView holds, which is null while no result has been applied.
     */
    private static PerformanceLevel level(View root, int id) {
        return ((CircularTextView) root.findViewById(id)).getPerformance();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The label shows the value's level and the circle the value in the level's colour. */
    private static void graded(Activity activity, int labelId, int circleId, double value, Metric metric) {
        double raw = metric == Metric.LATENCY ? value : value * 1000;
        PerformanceLevel level = PerformanceThresholdsFactory.create(activity).getPerformanceLevel(raw, metric);
        Circle circle = (Circle) activity.findViewById(circleId);
        // The label is found through the decor view, so labelId may lie anywhere in the window.
        assertEquals(level, level(activity.getWindow().getDecorView(), labelId));
        assertEquals(activity.getColor(level.getColorRes()), circle.getColor());
        assertEquals(value, circle.getValue(), 0.01);
    }

    /**
     * Unlike TestSupport.idle, this moves the looper in one jump, so frame-timed work runs at the
     * end time rather than frame by frame.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
