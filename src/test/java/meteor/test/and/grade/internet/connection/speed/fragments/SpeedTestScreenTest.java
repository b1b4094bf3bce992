/*
 * Runs MainActivity's speed-test screen against a local SpeedTestServer and checks the title
 * sequence, the graded circles, the tab and drawer lock during a test, cancelling, polling
 * shutdown and a failed upload. setUp builds the activity and hooks a TextWatcher to the toolbar
 * title. The watcher records each changed title and latches tabsFreeWhileTesting if tab 2 was
 * clickable while a testing title showed. Tests then assert on that history instead of sampling
 * the title at single moments.
 */
package meteor.test.and.grade.internet.connection.speed.fragments;

import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.opensignal.datacollection.measurements.SpeedTestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;
import meteor.test.and.grade.internet.connection.speed.customviews.Circle;
import meteor.test.and.grade.internet.connection.speed.customviews.CircularTextView;
import meteor.test.and.grade.internet.connection.speed.managers.SpeedTestManager;
import meteor.test.and.grade.internet.connection.speed.models.PerformanceFilter;
import meteor.test.and.grade.internet.connection.speed.models.performance.PerformanceLevel;
import meteor.test.and.grade.internet.connection.speed.models.performance.PerformanceThresholds;
import meteor.test.and.grade.internet.connection.speed.models.performance.PerformanceThresholdsFactory;
import meteor.test.and.grade.internet.connection.speed.models.performance.SpeedMetrics;
import meteor.test.and.grade.internet.connection.speed.preferences.Settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static meteor.test.and.grade.internet.connection.speed.TestSupport.awaitTests;
import static meteor.test.and.grade.internet.connection.speed.TestSupport.idle;
import static meteor.test.and.grade.internet.connection.speed.TestSupport.resetStatics;
import static meteor.test.and.grade.internet.connection.speed.TestSupport.drag;

/**
 * The speed-test screen run against the loopback server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SpeedTestScreenTest {
    private final SpeedTestServer server = new SpeedTestServer();
    /**
     * Title history, starting with Ready; a title equal to the previous entry is not added again.
     */
    private final List<String> titles = new ArrayList<String>();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * Set by the watcher and never cleared within a test.
     */
    private boolean tabsFreeWhileTesting;

    @Before
    public void setUp() throws Exception {
        resetStatics();
        // Animation frames then come only as idle() moves the clock.
        ShadowChoreographer.setPaused(true);
        server.start(0);
        System.setProperty(SpeedTestServer.SERVER_PROPERTY, "http://127.0.0.1:" + server.getPort());
        // With the welcome dialog marked seen, no welcome button has to be dismissed before the
        // start button is reached.
        Settings.getInstance().markSeen("pref_monster_dialog_welcome");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle(1500);
        // recordTitles looks for a title reading Ready, so it runs only after the start-up idle.
        recordTitles();
    }

    @After
    public void tearDown() {
        server.stop();
        // Clearing the property keeps this test's port from reaching tests that run later.
        System.clearProperty(SpeedTestServer.SERVER_PROPERTY);
    }

    /**
     * Starting locks the screen at once. The loop waits until the title reads Testing download and
     * the download circle is already above 0, which shows the value rising during the download
     * rather than arriving at the end.
     */
    @Test
    public void startRunsTheTestAndHandsTheResultOn() throws Exception {
        activity.findViewById(R.id.btStartTest).performClick();
        idle(100);
        assertLocked(true);
        // Each transfer lasts long enough for the screen's pacing: the download value rises while
        // the download is still measured.
        Circle download = (Circle) activity.findViewById(R.id.circleDownload);
        long deadline = System.currentTimeMillis() + 20000;
        while ((!titles.get(titles.size() - 1).equals(text(R.string.testing_download)) || download.getValue() <= 0)
                && System.currentTimeMillis() < deadline) {
            idle(10);
            Thread.sleep(2);
        }
        assertEquals(text(R.string.testing_download), titles.get(titles.size() - 1));
        assertTrue(download.getValue() > 0);
        awaitTests(1);
        idle(1000);

        // The exact list means every phase is shown once, in order, with nothing after the results
        // title.
        assertEquals(Arrays.asList(text(R.string.ready), text(R.string.testing_ping), text(R.string.testing_download),
                text(R.string.testing_upload), text(R.string.speed_test_results)), titles);
        PerformanceFilter test = SpeedTestManager.getInstance().getLatestTest();
        assertTrue(test.getPing() >= 0 && test.getDownloadSpeed() > 0 && test.getUploadSpeed() > 0);
        // Ping is shown as it is, while download and upload are shown divided by 1000 and graded
        // from the raw value.
        assertCircle(R.id.circlePing, R.id.labelPing, test.getPing(), (float) test.getPing(), SpeedMetrics.Metric.LATENCY);
        assertCircle(R.id.circleDownload, R.id.labelDownload, test.getDownloadSpeed(), (float) (test.getDownloadSpeed() / 1000),
                SpeedMetrics.Metric.DOWNLOAD);
        assertCircle(R.id.circleUpload, R.id.labelUpload, test.getUploadSpeed(), (float) (test.getUploadSpeed() / 1000),
                SpeedMetrics.Metric.UPLOAD);
        assertTrue(((TextView) activity.findViewById(R.id.tvConnectionName)).getText().toString().endsWith(test.getSummary()));
        assertEquals(View.GONE, activity.findViewById(R.id.pbSpeedTest).getVisibility());
        assertEquals(activity.getString(R.string.history_ping_value, test.getPing()),
                ((TextView) activity.findViewById(R.id.tvHistoryPing)).getText().toString());
        // The watcher never found tab 2 clickable during a testing title, and once the result is
        // shown the lock is off.
        assertFalse(tabsFreeWhileTesting);
        assertLocked(false);
        // Three labelled circles side by side: download, upload, ping.
        float right = 0;
        for (int id : new int[]{R.id.circleDownload, R.id.circleUpload, R.id.circlePing}) {
            Circle circle = (Circle) activity.findViewById(id);
            assertTrue(circle.getX() >= right && circle.getX() + circle.getWidth() <= activity.findViewById(R.id.cardSpeedTest).getWidth());
            right = circle.getX() + circle.getWidth();
        }
        // Concatenating the labels of the ping, download and upload circles must equal those three
        // strings in that order, so each circle carries its own label.
        assertEquals(text(R.string.ping) + text(R.string.download) + text(R.string.upload), ((Circle) activity.findViewById(R.id.circlePing)).getLabel()
                + ((Circle) activity.findViewById(R.id.circleDownload)).getLabel() + ((Circle) activity.findViewById(R.id.circleUpload)).getLabel());
    }

    /**
     * The polling runnable and its handler are read by reflection. Once the runnable is queued,
     * the activity goes through pause, stop and destroy, and 2.5 s later the runnable must no
     * longer be queued.
     */
    @Test
    public void leavingDuringATestStopsThePolling() throws Exception {
        SpeedTestFragment fragment = (SpeedTestFragment) activity.getFragmentManager().findFragmentByTag("android:switcher:0");
        Handler handler = (Handler) ReflectionHelpers.getField(fragment, "handler");
        Runnable poll = (Runnable) ReflectionHelpers.getField(fragment, "speedUpdater");
        activity.findViewById(R.id.btStartTest).performClick();
        long deadline = System.currentTimeMillis() + 20000;
        while (!handler.hasCallbacks(poll) && System.currentTimeMillis() < deadline) {
            idle(10);
            Thread.sleep(2);
        }
        assertTrue(handler.hasCallbacks(poll));
        controller.pause().stop().destroy();
        idle(2500);
        assertFalse(handler.hasCallbacks(poll));
    }

    @Test
    public void closeCancelsARunningTest() throws Exception {
        View close = activity.findViewById(R.id.rlButtonCloseCard);
        activity.findViewById(R.id.btStartTest).performClick();
        awaitTests(1);
        idle(1000);
        // After a completed test the close control is disabled and fully transparent.
        assertFalse(close.isEnabled() || close.getAlpha() > 0);
        activity.findViewById(R.id.btStartTestAgain).performClick();
        idle(1000);
        assertLocked(true);
        assertTrue(close.isEnabled() && close.getAlpha() == 1f);

        drag(close, 0, 0);
        // Looper idles around a real sleep give both the background thread and the main looper
        // time to finish reacting to the close.
        idle(1500);
        Thread.sleep(500);
        idle(500);
        assertEquals(text(R.string.ready), titles.get(titles.size() - 1));
        // The count stays at 1, so the cancelled run is not stored, and the start button returns.
        assertEquals(1, SpeedTestManager.getInstance().getTestCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btStartTest).getVisibility());
        assertFalse(close.isEnabled());
        assertFalse(tabsFreeWhileTesting);
        assertLocked(false);
    }

    /**
     * With the server stopped before the start, a result is still stored and the results title
     * shown, but upload stays at 0 and a toast reports the failure.
     */
    @Test
    public void failedUploadShowsToast() throws Exception {
        server.stop();
        activity.findViewById(R.id.btStartTest).performClick();
        awaitTests(1);
        idle(1000);
        assertTrue(ShadowToast.showedToast(text(R.string.upload_failed)));
        assertEquals(text(R.string.speed_test_results), titles.get(titles.size() - 1));
        assertEquals(0f, ((Circle) activity.findViewById(R.id.circleUpload)).getValue(), 0f);
    }

    private void assertCircle(int circleId, int labelId, double value, float shown, SpeedMetrics.Metric metric) {
        PerformanceThresholds thresholds = PerformanceThresholdsFactory.create(activity);
        PerformanceLevel level = thresholds.getPerformanceLevel(value, metric);
        Circle circle = (Circle) activity.findViewById(circleId);
        // The circle's animator ends within a float step of the value, which passes 0.001 above 8192.
        assertEquals(shown, circle.getValue(), Math.max(0.001f, Math.ulp(shown)));
        assertEquals(ContextCompat.getColor(activity, level.getColorRes()), circle.getColor());
        assertEquals(level, ((CircularTextView) activity.findViewById(labelId)).getPerformance());
    }

    /**
     * A locked screen ignores taps on the other tabs and on the drawer button.
     */
    private void assertLocked(boolean locked) {
        // Tries tab 2 and every toolbar ImageButton. When locked, the pager stays on page 0 and
        // the drawer stays closed. When unlocked, the pager reaches page 2 and the drawer opens,
        // and both are undone so later checks start from page 0 with the drawer closed.
        tab(2).performClick();
        ViewGroup toolbar = (ViewGroup) activity.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        idle(500);
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawerLayout);
        assertEquals(locked ? 0 : 2, ((android.support.v4.view.ViewPager) activity.findViewById(R.id.viewPager)).getCurrentItem());
        assertEquals(!locked, drawer.isDrawerOpen(GravityCompat.START));
        if (!locked) {
            drawer.closeDrawers();
            tab(0).performClick();
            idle(500);
        }
    }

    /**
     * The title view is picked out as the toolbar child whose text equals Ready, and only that
     * view gets the watcher.
     */
    private void recordTitles() {
        ViewGroup toolbar = (ViewGroup) activity.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            if (child instanceof TextView && ((TextView) child).getText().toString().equals(text(R.string.ready))) {
                titles.add(text(R.string.ready));
                ((TextView) child).addTextChangedListener(new TextWatcher() {
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    public void afterTextChanged(Editable s) {
                        // Only changes are recorded, so setting the same title again leaves a
                        // single entry.
                        if (!s.toString().equals(titles.get(titles.size() - 1))) titles.add(s.toString());
                        // The compound assignment keeps the flag true once any testing title
                        // appeared while tab 2 accepted clicks.
                        tabsFreeWhileTesting |= tab(2).isClickable() && Arrays.asList(text(R.string.testing_ping),
                                text(R.string.testing_download), text(R.string.testing_upload)).contains(s.toString());
                    }
                });
            }
        }
    }

    private View tab(int position) {
        // The tabs view's first child holds the tab views in position order.
        return ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.tabs)).getChildAt(0)).getChildAt(position);
    }

    private String text(int id) {
        return activity.getString(id);
    }
}
