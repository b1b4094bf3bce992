package meteor.test.and.grade.internet.connection.speed;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.lang.reflect.Field;
import java.time.Duration;

import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;
import meteor.test.and.grade.internet.connection.speed.fragments.SpeedTestFragment;
import meteor.test.and.grade.internet.connection.speed.managers.SpeedTestManager;
import meteor.test.and.grade.internet.connection.speed.monster.MonsterDialog;
import meteor.test.and.grade.internet.connection.speed.monster.MonsterManager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: moving the clock frame by frame, resetting statics that outlive a test,
 * and waiting for the speed-test worker's results.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /**
     * Idles the main looper in frame-sized steps, so animations run frame by frame.
     */
    public static void idle(long ms) {
        for (long t = 0; t < ms; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(16, ms - t)));
        }
    }

    /**
     * A finger's tap on the view's centre, given to the window: it lands on whatever lies on top.
     */
    public static void tap(Activity activity, View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        long t = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t += 50, action,
                    at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, 0));
        }
        idle(100);
    }

    public static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * Resets the statics that outlive an activity: MainActivity's set-up state, the last result id
     * and the monster singletons bound to an old host.
     */
    public static void resetStatics() throws Exception {
        setStatic(MainActivity.class, "setupDone", false);
        setStatic(MainActivity.class, "toolbarOffset", -1f);
        setStatic(MainActivity.class, "resumed", false);
        setStatic(SpeedTestFragment.class, "lastResultId", -1L);
        setStatic(MonsterManager.class, "instance", null);
        setStatic(MonsterDialog.class, "instance", null);
    }

    /**
     * Idles the main looper in small steps until the worker's tests are stored (20 s at most).
     */
    public static void awaitTests(int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (SpeedTestManager.getInstance().getTestCount() < count && System.currentTimeMillis() < end) {
            idle(10);
            Thread.sleep(1);
        }
        assertEquals(count, SpeedTestManager.getInstance().getTestCount());
    }
}
