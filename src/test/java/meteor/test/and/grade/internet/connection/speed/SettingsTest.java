/*
 * Drives the welcome screen, the settings screen and Application.onCreate under Robolectric, then
 * checks what each leaves in Settings and in the level b_2 reports. Every test begins with b_2's
 * level back at NOT_SET and the choreographer paused. That lets the switch's delayed turning-on be
 * stepped with idle() to the exact millisecond. Settings is reached through getInstance() by both
 * the test and the app, so each test stores the values it relies on before it builds an activity.
 */
package meteor.test.and.grade.internet.connection.speed;

import android.app.ActivityOptions;
import android.view.KeyEvent;
import android.widget.Switch;

import com.opensignal.datacollection.b_2;

import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;
import meteor.test.and.grade.internet.connection.speed.activities.SettingsActivity;
import meteor.test.and.grade.internet.connection.speed.activities.WelcomeActivity;
import meteor.test.and.grade.internet.connection.speed.customviews.TimeSlider;
import meteor.test.and.grade.internet.connection.speed.preferences.Settings;
import meteor.test.and.grade.internet.connection.speed.preferences.Settings.CollectionFrequency;
import meteor.test.and.grade.internet.connection.speed.utils.AnalyticsTracker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static meteor.test.and.grade.internet.connection.speed.TestSupport.idle;
import static meteor.test.and.grade.internet.connection.speed.TestSupport.setStatic;

/**
 * The application's start, the first launch and the settings screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    public void resetState() throws Exception {
        // Reflection puts the level back to NOT_SET, so a level left by an earlier test or an
        // earlier Application start cannot satisfy an assertion here.
        setStatic(b_2.class, "level", b_2.Level.NOT_SET);
        // Frames then run only as idle() moves the clock, so the switch's animation does not move it on.
        ShadowChoreographer.setPaused(true);
    }

    /**
     * A first WelcomeActivity starts nothing and keeps running until btLetsGo is clicked. The
     * click starts MainActivity for result, finishes the welcome and clears the first-launch flag
     * in Settings.
     */
    @Test
    public void firstLaunchOpensMainFromButtonAndLaterLaunchForwardsAtOnce() {
        WelcomeActivity first = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(first);
        assertNull(shadow.peekNextStartedActivity());
        assertFalse(first.isFinishing());
        assertTrue(first.findViewById(R.id.btLetsGo).isShown());

        first.findViewById(R.id.btLetsGo).performClick();
        // The for-result record also carries the options bundle, from which the custom enter
        // animation is read below.
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        assertEquals(MainActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(R.anim.anim_slide_from_right, ActivityOptions.fromBundle(started.options).getCustomEnterResId());
        assertTrue(first.isFinishing());
        assertFalse(Settings.getInstance().isFirstLaunch());

        // Because the flag was cleared above, this second WelcomeActivity forwards to MainActivity
        // during setup and finishes with no click.
        WelcomeActivity later = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(later).getNextStartedActivity().getComponent().getClassName());
        assertTrue(later.isFinishing());
    }

    @Test
    public void switchOffAndOnReachesSdkAndStoreAndPauseCancelsTurningOn() {
        // Collection starts off with HIGH stored, so turning it on must apply HIGH, the stored
        // value.
        Settings.getInstance().setDataCollectionEnabled(false);
        Settings.getInstance().setDataCollectionFrequency(CollectionFrequency.HIGH);
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity activity = controller.get();
        Switch sw = (Switch) activity.findViewById(R.id.swDataCollection);
        TimeSlider slider = (TimeSlider) activity.findViewById(R.id.sliderDataCollection);
        assertFalse(sw.isChecked());
        assertFalse(slider.isEnabled());

        // Turning on waits 300 ms: after 299 ms neither the store nor the slider has changed, and
        // one more millisecond applies the stored HIGH.
        sw.performClick();
        idle(299);
        assertFalse(Settings.getInstance().isDataCollectionEnabled());
        assertFalse(slider.isEnabled());
        idle(1);
        assertEquals(b_2.Level.HIGH, b_2.getLevel());
        assertTrue(Settings.getInstance().isDataCollectionEnabled());
        assertTrue(slider.isEnabled());

        // Turning off takes effect at once: the level is OFF, the store says disabled and the
        // slider is disabled, with no idling.
        sw.performClick();
        assertEquals(b_2.Level.OFF, b_2.getLevel());
        assertFalse(Settings.getInstance().isDataCollectionEnabled());
        assertFalse(slider.isEnabled());

        // An on-click followed 100 ms later by an off-click, inside the 300 ms wait, cancels the
        // pending turn-on, so a full second later everything is still off.
        sw.performClick();
        idle(100);
        sw.performClick();
        idle(1000);
        assertEquals(b_2.Level.OFF, b_2.getLevel());
        assertFalse(Settings.getInstance().isDataCollectionEnabled());
        assertFalse(slider.isEnabled());

        // Pausing the activity while a turn-on is pending drops it as well.
        sw.performClick();
        controller.pause();
        idle(1000);
        assertEquals(b_2.Level.OFF, b_2.getLevel());
        assertFalse(Settings.getInstance().isDataCollectionEnabled());
    }

    /**
     * The switch is expected on here without being set. The slider opens at the stored frequency,
     * and each user step is stored and applied to b_2 at once, with none of the switch's delay.
     */
    @Test
    public void sliderShowsStoredFrequencyStoresAndAppliesMovedStepAndBackArrowCloses() {
        Settings.getInstance().setDataCollectionFrequency(CollectionFrequency.HIGH);
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Runs the work that setup posted to the main looper before the views are read.
        idle(100);
        TimeSlider slider = (TimeSlider) activity.findViewById(R.id.sliderDataCollection);
        assertTrue(((Switch) activity.findViewById(R.id.swDataCollection)).isChecked());
        assertEquals(CollectionFrequency.HIGH.getValue(), slider.getValue());

        // A key press is a move by the user, as a drag is.
        slider.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        // Two left steps move the value down twice, from HIGH's getValue() to LOW's. The
        // assertions expect the store and the b_2 level to follow straight away.
        slider.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        assertEquals(CollectionFrequency.LOW.getValue(), slider.getValue());
        assertEquals(CollectionFrequency.LOW, Settings.getInstance().getDataCollectionFrequency());
        assertEquals(b_2.Level.LOW, b_2.getLevel());

        ((android.widget.Toolbar) activity.findViewById(R.id.toolbarSettingsActivity)).getNavigationView().performClick();
        // A click on the toolbar's navigation button finishes the activity.
        assertTrue(activity.isFinishing());
    }

    /**
     * Each stored frequency gets its own onCreate pass. Before each pass the statics that onCreate
     * fills are set back to null, so every pass starts empty. The checks after the loop therefore
     * see what the last start set up.
     */
    @Test
    public void applicationStartRunsItsChainAndAppliesStoredFrequency() throws Exception {
        Application app = (Application) RuntimeEnvironment.getApplication();
        // Each frequency's getValue() indexes this array, which gives the level onCreate must
        // apply for that frequency.
        b_2.Level[] expected = {b_2.Level.LOW, b_2.Level.NORMAL, b_2.Level.HIGH};
        for (CollectionFrequency frequency : CollectionFrequency.values()) {
            setStatic(a.a.a.a.c_2.class, "instance", null);
            setStatic(com.c.a.a_2.class, "installed", null);
            setStatic(com.opensignal.datacollection.c_2.class, "context", null);
            // The tracker is an instance field of AnalyticsTracker.INSTANCE, so it is cleared with
            // setField rather than setStatic.
            setField(AnalyticsTracker.INSTANCE, "tracker", null);
            setStatic(b_2.class, "level", b_2.Level.NOT_SET);
            Settings.getInstance().setDataCollectionFrequency(frequency);
            app.onCreate();
            assertEquals(expected[frequency.getValue()], b_2.getLevel());
        }
        assertTrue(a.a.a.a.c_2.getInstance().getKits().get(0) instanceof com.a.a.a_2);
        assertSame(app, com.c.a.a_2.getInstalled());
        assertNotNull(com.opensignal.datacollection.c_2.getContext());
        assertNotNull(getField(AnalyticsTracker.INSTANCE, "tracker"));

        // With collection turned off, a start leaves the level untouched at NOT_SET.
        Settings.getInstance().setDataCollectionEnabled(false);
        setStatic(b_2.class, "level", b_2.Level.NOT_SET);
        app.onCreate();
        assertEquals(b_2.Level.NOT_SET, b_2.getLevel());
    }

    /**
     * getDeclaredField sees only fields declared on the target's own class. A field inherited from
     * a superclass therefore throws NoSuchFieldException.
     */
    private static void setField(Object target, String name, Object value) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    /**
     * Reads a field the same way as setField, with the same own-class-only lookup.
     */
    private static Object getField(Object target, String name) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }
}
