/*
 * Shared helpers for the Robolectric tests. They step the main looper in 16 ms frames, write
 * private statics by reflection, poll SpeedTestManager until a background worker has stored
 * results, and feed a touch sequence to a view's root. awaitTests and drag both wait through
 * idle(), so animations advance frame by frame wherever the tests wait.
 */
package meteor.test.and.grade.internet.connection.speed;

import android.graphics.Rect;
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
 * waiting for the speed-test worker's results, and a finger on the window.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /**
     * Idles the main looper in frame-sized steps, so animations run frame by frame.
     */
    public static void idle(long ms) {
        // The last step is shortened so the total is exactly ms. For example, idle(299) runs
        // eighteen 16 ms steps and one 11 ms step, and idle(0) runs none.
        for (long t = 0; t < ms; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(16, ms - t)));
        }
    }

    /**
     * Writes a static declared on type itself, private ones included. Primitive fields take the
     * boxed value, such as false, -1f or -1L.
     */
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
        // The deadline uses the wall clock because the worker thread moves in real time, not with
        // the looper's clock. The short sleep gives it a turn between idles.
        long end = System.currentTimeMillis() + 20000;
        while (SpeedTestManager.getInstance().getTestCount() < count && System.currentTimeMillis() < end) {
            idle(10);
            Thread.sleep(1);
        }
        // Fails if the 20 s ran out, and also if more tests than count were stored, because the
        // loop stops at any count of count or more.
        assertEquals(count, SpeedTestManager.getInstance().getTestCount());
    }

    /**
     * A finger put on the view's centre, moved by dx, dy in steps of at most 6 px and lifted, as
     * the window gets it; 0, 0 is a tap.
     */
    public static void drag(View view, float dx, float dy) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        // Moves are the larger of |dx| and |dy| over 6, rounded up. For example, dx -250 gives
        // ceil(41.67) = 42 moves, while 0, 0 gives n = 0, so a DOWN and an UP at the same point.
        int n = (int) Math.ceil(Math.max(Math.abs(dx), Math.abs(dy)) / 6);
        long t = SystemClock.uptimeMillis();
        // Event 0 is DOWN, events 1..n are MOVE and event n+1 is UP, each stamped 16 ms after the
        // last. f is i/n capped at 1, so the last MOVE and the UP land exactly at dx, dy. max(n,
        // 1) avoids dividing by zero for a tap.
        for (int i = 0; i <= n + 1; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i > n ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            float f = Math.min(i, n) / Math.max(n, 1f);
            // The coordinates are window coordinates, so the events go to the root view, which
            // routes them down to the view under the finger.
            view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 16 * i, action, x + dx * f, y + dy * f, 0));
        }
        // Lets posted click handling and any scroll settling run after the lift.
        idle(100);
    }

    /**
     * Whether the whole view lies on the screen, not cut off by a parent's edge.
     */
    public static boolean shown(View view) {
        Rect rect = new Rect();
        // getGlobalVisibleRect is false when nothing of the view shows. The size comparison also
        // rejects a view that is only partly visible.
        return view.getGlobalVisibleRect(rect) && rect.width() == view.getWidth() && rect.height() == view.getHeight();
    }
}
