package meteor.test.and.grade.internet.connection.speed;

import android.os.Looper;

import java.lang.reflect.Field;
import java.time.Duration;

import meteor.test.and.grade.internet.connection.speed.managers.SpeedTestManager;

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

    public static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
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
