/*
 * Exercises MainActivity's dashboard and history pages against results saved through
 * SpeedTestManager, each dated relative to the now captured in setUp. Tests store results, start
 * the activity, then read fragments by switcher tag: page 1 is the dashboard with its main, best
 * and worst maps, and page 2 is the history list with its map. Results saved after start reach the
 * screen only through the activity callbacks the tests invoke: onResultSelected, onResultShared,
 * onResultRemoved and onRequestPermissionsResult.
 */
package meteor.test.and.grade.internet.connection.speed;

import android.Manifest;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.c_2;
import com.google.android.gms.maps.f;
import com.opensignal.datacollection.measurements.Results;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.stream.Collectors;

import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;
import meteor.test.and.grade.internet.connection.speed.activities.MessageMonsterActivity;
import meteor.test.and.grade.internet.connection.speed.managers.SpeedTestManager;
import meteor.test.and.grade.internet.connection.speed.models.PerformanceFilter;
import meteor.test.and.grade.internet.connection.speed.preferences.Settings;

import static android.net.ConnectivityManager.TYPE_MOBILE;
import static android.net.ConnectivityManager.TYPE_WIFI;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static meteor.test.and.grade.internet.connection.speed.TestSupport.drag;
import static meteor.test.and.grade.internet.connection.speed.TestSupport.setStatic;
import static meteor.test.and.grade.internet.connection.speed.TestSupport.shown;

/**
 * The dashboard, the history and their maps, and the location permission.
 */
@RunWith(RobolectricTestRunner.class)
public class DashboardHistoryTest {

    private static final long HOUR = 3600_000L;
    private static final long DAY = 24 * HOUR;
    private static final String FINE = Manifest.permission.ACCESS_FINE_LOCATION;
    /**
     * Dashboard stat views in the order text() joins them: test count, places, percent cellular,
     * percent Wi-Fi.
     */
    private static final int[] STATS = {R.id.tvTopStatsTestsValue, R.id.tvTopStatsPlacesValue,
            R.id.tvTopStatsPercenteCellValue, R.id.tvTopStatsPercenteWifiValue};

    private TimeZone zone;
    private long now;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        zone = TimeZone.getDefault();
        now = System.currentTimeMillis();
        // A zone where it is now about noon, so the day period holds the tests of the last hour.
        int offset = 12 - (int) (now / HOUR % 24);
        // Example: at 15:xx UTC the offset is 12 - 15 = -3, giving GMT-3, where the minus comes
        // from the number itself; at 02:xx UTC it is GMT+10. Offsets span -11 to +12.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT" + (offset >= 0 ? "+" : "") + offset));
        resetStatics();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    /**
     * Static so that MainScreenTest can reuse it; every test then begins with MainActivity's
     * permission state back at its first enum constant.
     */
    static void resetStatics() throws Exception {
        TestSupport.resetStatics();
        // PERMISSION_UNKNOWN
        setStatic(MainActivity.class, "locationPermission",
                MainActivity.class.getDeclaredField("locationPermission").getType().getEnumConstants()[0]);
    }

    /**
     * Ping is always 25 ms, upload is a quarter of download, and latitude and longitude both take
     * place. Example: an 8000 download saves a 2000 upload, which the history shows as 8.00 and
     * 2.00 Mbit/s.
     */
    private void store(long download, long ago, int type, double place) {
        SpeedTestManager.getInstance().saveTest(Results.of(25, download, download / 4, now - ago, type, place, place));
    }

    private void start(boolean granted) {
        // The grant must come before setup, because a granted start requests nothing; without the
        // grant the activity asks, and answer() later replies.
        if (granted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(FINE);
        }
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private Fragment page(int position) {
        // Position 0 is the speed test, 1 the dashboard and 2 the history.
        return activity.getFragmentManager().findFragmentByTag("android:switcher:" + position);
    }

    private c_2 map(int page, int id) {
        // Finds the child fragment with that id on the given page, casts it to f and returns its
        // getMap() result.
        return ((f) page(page).getChildFragmentManager().findFragmentById(id)).getMap();
    }

    /** The camera's place (latitude = longitude in these tests) and the markers' latitudes. */
    private static void assertMap(c_2 map, double camera, Double... markers) {
        // Latitude and longitude are compared as one string so that a failure shows both. Markers
        // are sorted ascending, so pass them in ascending order; passing none asserts that the map
        // has no markers.
        assertEquals(camera + " " + camera, map.getCameraLatitude() + " " + map.getCameraLongitude());
        assertEquals(List.of(markers), latitudes(map));
    }

    private static List<Double> latitudes(c_2 map) {
        return map.getMarkers().stream().map(c_2.Marker::getLatitude).sorted().collect(Collectors.toList());
    }

    private static String text(View root, int... ids) {
        // Joined with single spaces and trimmed, so the stats read like 3 2 33% 67%.
        String text = "";
        for (int id : ids) {
            text += " " + ((TextView) root.findViewById(id)).getText();
        }
        return text.trim();
    }

    private RecyclerView list() {
        return (RecyclerView) page(2).getView().findViewById(R.id.recyclerViewHistory);
    }

    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        // Starts at 1 because child 0 holds the period choice, which the period test finds through
        // list(); the later children are test rows, newest first.
        for (int i = 1; i < list().getChildCount(); i++) {
            rows.add(text(list().getChildAt(i), R.id.tvHistoryDownload));
        }
        return rows;
    }

    private void storeThree() {
        // The best test is the 20000 mobile one at 20, the worst the 1000 Wi-Fi one at 10.0001,
        // and the newest the 5000 one at 10.
        store(5000, HOUR, TYPE_WIFI, 10);
        store(20000, 2 * HOUR, TYPE_MOBILE, 20);
        store(1000, 3 * HOUR, TYPE_WIFI, 10.0001);
    }

    @Test
    public void dashboardShowsStoredTestsAndANewResult() {
        storeThree();
        start(true);
        assertEquals(null, shadowOf(activity).getLastRequestedPermission());
        View dashboard = page(1).getView();
        // Three tests; 10 and 10.0001 count as one place, so 2 places; one mobile test of three
        // gives 33% and two Wi-Fi tests give 67%.
        assertEquals("3 2 33% 67%", text(dashboard, STATS));
        // The camera sits on the newest test, here the one an hour old at 10.
        assertMap(map(1, R.id.map), 10, 10.0, 10.0001, 20.0);
        assertTrue(map(1, R.id.map).isTrafficEnabled());
        assertMap(map(1, R.id.mapBest), 20, 20.0);
        assertMap(map(1, R.id.mapWorst), 10.0001, 10.0001);

        // Saving alone does not update the screen; onResultSelected pushes the new result out.
        // Afterwards 4 tests at 3 places, 2 of them mobile, read 4 3 50% 50%.
        store(40000, 0, TYPE_MOBILE, 30);
        activity.onResultSelected(SpeedTestManager.getInstance().getPerformanceFilter());
        idle();
        assertEquals("4 3 50% 50%", text(dashboard, STATS));
        assertMap(map(1, R.id.map), 30, 10.0, 10.0001, 20.0, 30.0);
        assertMap(map(1, R.id.mapBest), 30, 30.0);
        assertEquals("40.00 Mbit/s", rows().get(0));
        assertMap(map(2, R.id.mapHistory), 30, 10.0, 10.0001, 20.0, 30.0);
    }

    @Test
    public void dashboardButtonsSwitchesAndBox() {
        start(true);
        View dashboard = page(1).getView();
        dashboard.findViewById(R.id.btMapList).performClick();
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.viewPager)).getCurrentItem());

        ViewGroup root = (ViewGroup) activity.findViewById(R.id.activity_main);
        ImageView monster = (ImageView) root.getChildAt(root.getChildCount() - 1);
        // Each click flips both the stored setting and the monster's visibility, which is checked
        // in both directions.
        dashboard.findViewById(R.id.switchMonster).performClick();
        assertFalse(Settings.getInstance().isMonsterEnabled());
        assertEquals(View.GONE, monster.getVisibility());
        dashboard.findViewById(R.id.switchMonster).performClick();
        assertTrue(Settings.getInstance().isMonsterEnabled());
        assertEquals(View.VISIBLE, monster.getVisibility());

        dashboard.findViewById(R.id.cbAutomaticTips).performClick();
        assertFalse(Settings.getInstance().isMonsterTipsEnabled());

        dashboard.findViewById(R.id.btMessage).performClick();
        assertEquals(MessageMonsterActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void historyListsAndMapsTheChosenPeriod() {
        // The tests are aged 65 minutes, 3 days, 20 days, 60 days and 120 days. The default period
        // lists the first three, so it reaches past 20 days but not back to 60.
        store(8000, HOUR + 5 * 60_000, TYPE_WIFI, 1);
        store(6000, 3 * DAY + HOUR, TYPE_WIFI, 2);
        store(4000, 20 * DAY, TYPE_MOBILE, 3);
        store(2000, 60 * DAY, TYPE_MOBILE, 4);
        store(1000, 120 * DAY, TYPE_MOBILE, 5);
        start(true);
        assertEquals(List.of("8.00 Mbit/s", "6.00 Mbit/s", "4.00 Mbit/s"), rows());
        // Row 1 is the 8000 test: its upload of 8000 / 4 shows as 2.00 Mbit/s, its ping as 25 ms,
        // and 65 minutes reads as 1 hour ago.
        assertEquals("2.00 Mbit/s 25 ms 1 hour ago",
                text(list().getChildAt(1), R.id.tvHistoryUpload, R.id.tvHistoryPing, R.id.tvHistoryTimeAgo));
        c_2 map = map(2, R.id.mapHistory);
        assertEquals(List.of(1.0, 2.0, 3.0), latitudes(map));

        // Day keeps only the 65-minute test, which holds because setUp put now near local noon.
        // Week adds the 3-day test, and three months adds the 60-day test but not the 120-day one.
        list().findViewById(R.id.rbPeriodDay).performClick();
        assertEquals(List.of("8.00 Mbit/s"), rows());
        assertEquals(List.of(1.0), latitudes(map));
        list().findViewById(R.id.rbPeriodWeek).performClick();
        assertEquals(List.of("8.00 Mbit/s", "6.00 Mbit/s"), rows());
        assertEquals(List.of(1.0, 2.0), latitudes(map));
        list().findViewById(R.id.rbPeriodThreeMonths).performClick();
        assertEquals(4, rows().size());
        assertEquals(List.of(1.0, 2.0, 3.0, 4.0), latitudes(map));
    }

    @Test
    public void tapShowsOneTestAndSwipeRemovesOne() {
        storeThree();
        start(true);
        // Child 3 is the third row, the oldest 1000 test at 10.0001; tapping it leaves only that
        // marker, with the camera on it.
        list().getChildAt(3).performClick();
        assertMap(map(2, R.id.mapHistory), 10.0001, 10.0001);

        // Child 2 is the 20000 test, the best one, so removing it also moves the best map to the
        // 5000 test at 10.
        View row = list().getChildAt(2);
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A finger down on the second test, moving left over 70% of the row, then up.
        for (float[] e : new float[][]{{MotionEvent.ACTION_DOWN, .9f}, {MotionEvent.ACTION_MOVE, .7f},
                {MotionEvent.ACTION_MOVE, .2f}, {MotionEvent.ACTION_UP, .2f}}) {
            // x goes from 90% to 70% to 20% of the row's width along the row's vertical middle,
            // each event 20 ms after the one before.
            list().dispatchTouchEvent(MotionEvent.obtain(t, t += 20, (int) e[0], row.getWidth() * e[1], y, 0));
        }
        idle();
        assertEquals(2, SpeedTestManager.getInstance().getTestCount());
        assertEquals(List.of("5.00 Mbit/s", "1.00 Mbit/s"), rows());
        assertEquals(List.of(10.0, 10.0001), latitudes(map(2, R.id.mapHistory)));
        assertEquals(List.of(10.0, 10.0001), latitudes(map(1, R.id.map)));
        assertEquals(List.of(10.0), latitudes(map(1, R.id.mapBest)));
        assertEquals(List.of(10.0001), latitudes(map(1, R.id.mapWorst)));
    }

    @Test
    public void sharedResultStaysAndRemovedResultLeavesTheMaps() {
        storeThree();
        start(true);
        PerformanceFilter best = SpeedTestManager.getInstance().getBestTest();
        activity.onResultShared(best);
        assertEquals(List.of(10.0, 10.0001, 20.0), latitudes(map(2, R.id.mapHistory)));
        assertEquals(List.of(10.0, 10.0001, 20.0), latitudes(map(1, R.id.map)));

        // Both steps are needed: deleteTest removes the result from storage and onResultRemoved
        // refreshes the pages. The two Wi-Fi tests left, at one place, then read 2 1 0% 100%.
        SpeedTestManager.getInstance().deleteTest(best);
        activity.onResultRemoved(best);
        assertEquals("2 1 0% 100%", text(page(1).getView(), STATS));
        assertEquals(List.of(10.0, 10.0001), latitudes(map(2, R.id.mapHistory)));
        assertEquals(List.of(10.0, 10.0001), latitudes(map(1, R.id.map)));
        assertEquals(List.of(10.0), latitudes(map(1, R.id.mapBest)));
    }

    @Test
    public void dashboardViewMadeAgainGetsItsMaps() {
        storeThree();
        start(true);
        // Detaching and attaching with commitNow tears down and rebuilds the dashboard's view at
        // once, and the rebuilt maps must show the same content as at start.
        activity.getFragmentManager().beginTransaction().detach(page(1)).commitNow();
        activity.getFragmentManager().beginTransaction().attach(page(1)).commitNow();
        idle();
        assertMap(map(1, R.id.map), 10, 10.0, 10.0001, 20.0);
        assertMap(map(1, R.id.mapBest), 20, 20.0);
        assertMap(map(1, R.id.mapWorst), 10.0001, 10.0001);
    }

    @Test
    public void dragsBringTheOldestTestIntoViewAndSwipeRemovesIt() {
        for (int i = 1; i <= 12; i++) {
            // Test i is i days old, with i Mbit, at place i, so the oldest (1 Mbit at 12) is the
            // last row, child 12.
            store(1000 * i, i * DAY, TYPE_WIFI, i);
        }
        start(true);
        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(2);
        idle();
        drag(activity.findViewById(R.id.btPrimary), 0, 0); // the welcome's Got it
        View oldest = list().getChildAt(12);
        assertFalse(shown(oldest));
        // Drags up 150 px at a time, at most 20 times, until the oldest row is on screen.
        for (int i = 0; i < 20 && !shown(oldest); i++) {
            drag(list(), 0, -150);
        }
        assertTrue(shown(oldest));
        drag(oldest, -oldest.getWidth() * .7f, 0);
        assertEquals(11, SpeedTestManager.getInstance().getTestCount());
        // Eleven rows remain, and the last, at index 10, is the 11-day test.
        assertEquals("11.00 Mbit/s", rows().get(10));
        assertEquals(11, rows().size());
    }

    private void answer(int result) {
        // Checks that fine location was what the activity asked for. On success it grants the
        // permission to the app first so that later permission checks agree, then replies with the
        // request's own code.
        assertEquals(FINE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        if (result == PackageManager.PERMISSION_GRANTED) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(FINE);
        }
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                new String[]{FINE}, new int[]{result});
    }

    @Test
    public void grantedPermissionRefreshesTheMaps() {
        start(false);
        // Results are saved after start, so whatever appears comes from the reload that the grant
        // triggers.
        storeThree();
        map(1, R.id.map).setTrafficEnabled(false); // so the answer must turn it on
        answer(PackageManager.PERMISSION_GRANTED);
        idle();
        // After the grant the main map's camera goes to the newest test but the map holds no
        // markers, while the best and worst maps carry theirs.
        assertMap(map(1, R.id.map), 10);
        assertTrue(map(1, R.id.map).isTrafficEnabled());
        assertMap(map(1, R.id.mapBest), 20, 20.0);
        assertMap(map(1, R.id.mapWorst), 10.0001, 10.0001);
    }

    @Test
    public void deniedPermissionShowsDefaultMapsAndAsks() {
        storeThree();
        start(false);
        answer(PackageManager.PERMISSION_DENIED);
        // On denial every camera stays at 0, 0, but the markers are still placed.
        assertMap(map(1, R.id.map), 0, 10.0, 10.0001, 20.0);
        assertMap(map(1, R.id.mapBest), 0, 20.0);
        assertMap(map(1, R.id.mapWorst), 0, 10.0001);
        // The permission prompt is read as the content view's last child.
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        assertEquals(activity.getString(R.string.please_grant_location_permission),
                ((TextView) content.getChildAt(content.getChildCount() - 1)).getText().toString());
    }
}
