/*
 * Checks SpeedTestManager's storage and the queries answered from it, and the grading of values by
 * PerformanceThresholds, inside Robolectric's Android environment. setUp drops the manager's
 * static instance so getInstance builds a fresh one in every test, and storage must start empty in
 * each test, as storedTestSurvivesNewManager asserts. That test drops the instance again after
 * saving, so the second manager can see the result only by reading it back from storage. Saved
 * results are dated whole days before now so that each one falls into a chosen Period window.
 */
package meteor.test.and.grade.internet.connection.speed.managers;

import android.content.Context;

import com.opensignal.datacollection.measurements.Results;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.model.apps.AppSpeedItem;
import meteor.test.and.grade.internet.connection.speed.models.PerformanceFilter;
import meteor.test.and.grade.internet.connection.speed.models.performance.PerformanceThresholds;
import meteor.test.and.grade.internet.connection.speed.models.performance.PerformanceThresholdsFactory;
import meteor.test.and.grade.internet.connection.speed.utils.TimeUtils.Period;

import static android.net.ConnectivityManager.TYPE_MOBILE;
import static android.net.ConnectivityManager.TYPE_WIFI;
import static meteor.test.and.grade.internet.connection.speed.models.performance.PerformanceLevel.*;
import static meteor.test.and.grade.internet.connection.speed.models.performance.SpeedMetrics.Metric.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ResultsTest {

    private static final long DAY = Period.DAY.getDurationMillis();
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Clearing the field by reflection stops getInstance from handing back a manager that
        // still holds an earlier test's results.
        ReflectionHelpers.setStaticField(SpeedTestManager.class, "instance", null);
    }

    @Test
    public void storesResultsAndAnswersFromThem() {
        SpeedTestManager manager = SpeedTestManager.getInstance();
        long now = System.currentTimeMillis();
        // Results.of takes ping, download, upload, time, connection type, latitude and longitude;
        // the later checks read 45, 3000 and 600 back as ping, download and upload. saveTest
        // returns the stored id.
        long today = manager.saveTest(Results.of(30, 5000, 1000, now, TYPE_WIFI, 52.5201, 13.4049));
        long best = manager.saveTest(Results.of(20, 20000, 3000, now - 3 * DAY, TYPE_MOBILE, 52.52012, 13.40491));
        long worst = manager.saveTest(Results.of(90, 800, 200, now - 20 * DAY, TYPE_WIFI, 0, 0));
        long last = manager.saveTest(Results.of(45, 3000, 600, now - 60 * DAY, TYPE_MOBILE, 48.1, 11.5));

        // The last id follows call order, not time. last was saved fourth but is dated 60 days
        // back, and getPerformanceFilter describes that same result, with the mobile summary
        // string.
        assertEquals(last, manager.getLastResultId());
        PerformanceFilter t = manager.getPerformanceFilter();
        assertEquals(List.of(last, 3000.0, 600.0, 45.0, TYPE_MOBILE, context.getString(R.string.connection_summary_mobile),
                48.1, 11.5, now - 60 * DAY), List.of(t.getId(), t.getDownloadSpeed(), t.getUploadSpeed(), t.getPing(),
                t.getConnectionTypeId(), t.getSummary(), t.getLatitude(), t.getLongitude(), t.getTime()));
        // Latest goes by time, so today wins. best has the highest speeds and lowest ping and
        // worst the opposite, so these checks do not tell which metric decides.
        assertEquals(today, manager.getLatestTest().getId());
        assertEquals(best, manager.getBestTest().getId());
        assertEquals(worst, manager.getWorstTest().getId());
        // Each wider period adds one older result: the week adds 3 days back, the month 20 days
        // and three months 60 days, with every list newest first.
        assertEquals(List.of(today), ids(manager.getTests(Period.DAY)));
        assertEquals(List.of(today, best), ids(manager.getTests(Period.WEEK)));
        assertEquals(List.of(today, best, worst), ids(manager.getTests(Period.MONTH)));
        assertEquals(List.of(today, best, worst, last), ids(manager.getTests(Period.THREE_MONTHS)));
        assertEquals(4, manager.getTestCount());
        // Four results give only 2 places. The first two lie 0.00002 degrees of latitude apart,
        // and the third sits at 0, 0.
        assertEquals(2, manager.getPlaceCount());
        assertEquals(0.5f, manager.getWifiShare(), 0);
        assertEquals(0.5f, manager.getCellularShare(), 0);
    }

    @Test
    public void storedTestSurvivesNewManager() {
        SpeedTestManager manager = SpeedTestManager.getInstance();
        // With nothing saved, the last id is 0, there is no latest test, and the wifi share is 0
        // even with no tests to divide by.
        assertEquals(0, manager.getLastResultId());
        assertNull(manager.getLatestTest());
        assertEquals(0f, manager.getWifiShare(), 0);
        long id = manager.saveTest(Results.of(25, 12000, 4000, 1000L, TYPE_WIFI, 1, 2));

        // The new manager holds nothing in memory, so the id and the 12000 download must come back
        // from storage.
        ReflectionHelpers.setStaticField(SpeedTestManager.class, "instance", null);
        SpeedTestManager restarted = SpeedTestManager.getInstance();
        assertEquals(id, restarted.getLastResultId());
        assertEquals(12000, restarted.getLatestTest().getDownloadSpeed(), 0);
    }

    @Test
    public void gradesEachSideOfEdges() {
        PerformanceThresholds thresholds = PerformanceThresholdsFactory.create(context);
        // Speed edges include their lower bound: 5000 is GOOD but 4999 AVERAGE, and 10000 is
        // AWESOME but 9999 GREAT. Latency runs the other way, so 80 is GOOD, 81 AVERAGE, 151 POOR,
        // and a negative latency is POOR too.
        assertEquals(GOOD, thresholds.getPerformanceLevel(5000, DOWNLOAD));
        assertEquals(AVERAGE, thresholds.getPerformanceLevel(4999, DOWNLOAD));
        assertEquals(POOR, thresholds.getPerformanceLevel(999, DOWNLOAD));
        assertEquals(AWESOME, thresholds.getPerformanceLevel(10000, UPLOAD));
        assertEquals(GREAT, thresholds.getPerformanceLevel(9999, UPLOAD));
        assertEquals(GOOD, thresholds.getPerformanceLevel(80, LATENCY));
        assertEquals(AVERAGE, thresholds.getPerformanceLevel(81, LATENCY));
        assertEquals(POOR, thresholds.getPerformanceLevel(151, LATENCY));
        assertEquals(POOR, thresholds.getPerformanceLevel(-1, LATENCY));

        // An app is as good as its worst activity: here YouTube's HD video.
        AppSpeedItem youtube = PerformanceThresholdsFactory.getAppItems(context).get(0);
        PerformanceFilter result = new PerformanceFilter(1, 4000, 2000, 30, TYPE_WIFI, "", 0, 0, 0);
        assertEquals(AVERAGE, youtube.getPerformance(result));
        // Copying the map's values keeps its iteration order, so this relies on getActivityLevels
        // keeping a fixed activity order; the app takes the lowest level, AVERAGE.
        assertEquals(List.of(GREAT, GREAT, AVERAGE), new ArrayList<>(youtube.getActivityLevels(result).values()));
    }

    /**
     * Keeps the list's order, so the id comparisons check order as well as membership.
     */
    private static List<Long> ids(List<PerformanceFilter> tests) {
        List<Long> ids = new ArrayList<>();
        for (PerformanceFilter test : tests) {
            ids.add(test.getId());
        }
        return ids;
    }
}
