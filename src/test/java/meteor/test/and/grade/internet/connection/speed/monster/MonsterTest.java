/*
 * Drives MainActivity under Robolectric to check the monster overlay: where it sits, which dialog
 * it shows on first launch, on tab changes, on taps and after a speed test, and how the monster
 * and tips switches silence it. Because the Choreographer is paused, animations and delayed steps
 * advance only through idle(ms), so every waiting time in a test is a real bound on the app's
 * delays. start() builds a new activity and waits past the tab lock. gotIt, tapMonster and
 * selectTab each click and then idle 100 ms so the next dialog has settled. Settings.markSeen
 * marks a dialog as already shown, which is how tests skip the welcome. Tests that run a speed
 * test start a local SpeedTestServer on port 0, point the app at its port through a system
 * property, and undo both in finally.
 */
package meteor.test.and.grade.internet.connection.speed.monster;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.opensignal.datacollection.measurements.SpeedTestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;


import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;
import meteor.test.and.grade.internet.connection.speed.preferences.Settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static meteor.test.and.grade.internet.connection.speed.TestSupport.awaitTests;
import static meteor.test.and.grade.internet.connection.speed.TestSupport.idle;
import static meteor.test.and.grade.internet.connection.speed.TestSupport.resetStatics;
import static meteor.test.and.grade.internet.connection.speed.TestSupport.drag;

/**
 * The monster on the main screen: the welcome, its dialogs per tab, the tips and its switch.
 */
@RunWith(RobolectricTestRunner.class)
public class MonsterTest {
    /**
     * The activity of the latest start(); helpers look views up in it, so after a restart they see
     * the new one.
     */
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        resetStatics();
        // Animation frames then come only as idle() moves the clock.
        ShadowChoreographer.setPaused(true);
    }

    @Test
    public void welcomeShowsAfterSetupUntilGotIt() {
        Settings.getInstance().setMonsterTipsEnabled(false);
        ActivityController<MainActivity> first = start();
        View monster = MonsterManager.getInstance().getMonsterView();
        // The monster is a direct child of activity_main and its top is at or below the tab row's
        // bottom, so it never covers the tabs.
        assertSame(activity.findViewById(R.id.activity_main), monster.getParent());
        assertTrue(monster.getTop() >= activity.findViewById(R.id.tabs).getBottom());
        assertEquals(View.VISIBLE, monster.getVisibility());

        // With tips off, the welcome is not up 800 ms after start() returns but is up 200 ms
        // later.
        idle(800);
        assertNull(dialogTitle());
        idle(200);
        assertEquals(text(R.string.monster_dialog_title_presentation), dialogTitle());
        gotIt();
        assertNull(dialogTitle());

        // A fresh activity with the same settings waits 3 s without the welcome, so Got it was
        // stored as seen, not kept only in the destroyed activity.
        first.pause().stop().destroy();
        start();
        idle(3000);
        assertNull(dialogTitle());
    }

    @Test
    public void dialogAskedForBeforeTheHostIsReadyShowsTheWelcome() {
        // Asking for the dialog singleton before any activity exists must not lose the welcome
        // once the host comes up.
        MonsterDialog.getInstance();
        start();
        idle(1000);
        assertEquals(text(R.string.monster_dialog_title_presentation), dialogTitle());
    }

    @Test
    public void messageAfterAnAnchoredDialogIsCentred() {
        Settings.getInstance().markSeen("pref_monster_dialog_welcome");
        start();
        // On the speed-test tab a tap gives a dialog anchored to the monster, whose bottom
        // triangle is shown.
        tapMonster();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bottomTriangle).getVisibility());
        // A message replaces it, hides the triangle and is centred in the host. With a host 1000
        // px high and a dialog 300 px high, y is 500 - 150 = 350, and the delta of 1 allows for
        // integer halving.
        MonsterDialog.getInstance().showMessage("Title", "Message");
        idle(100);
        assertEquals(View.GONE, activity.findViewById(R.id.bottomTriangle).getVisibility());
        // The dialog is taken to be the triangle's parent view.
        View dialog = (View) activity.findViewById(R.id.bottomTriangle).getParent();
        int height = MonsterManager.getInstance().getHostView().getHeight();
        assertEquals(height / 2 - dialog.getHeight() / 2, dialog.getY(), 1);
    }

    @Test
    public void welcomeComesBackAfterLeavingWhileItShows() {
        ActivityController<MainActivity> first = start();
        idle(1000);
        assertEquals(text(R.string.monster_dialog_title_presentation), dialogTitle());
        // Leaving while the welcome shows, without Got it, leaves it unseen, so the next activity
        // shows it again.
        first.pause().stop().destroy();
        start();
        idle(1000);
        assertEquals(text(R.string.monster_dialog_title_presentation), dialogTitle());
    }

    @Test
    public void tabChangesBringUpUnseenDialogsOneAtATime() {
        // With these marked seen, what remains is the dashboard dialog on tab 1, the history
        // dialog on tab 2 and the all-set dialog under the pro title.
        for (String key : new String[]{"welcome", "run_speedtest", "apps"}) {
            Settings.getInstance().markSeen("pref_monster_dialog_" + key);
        }
        start();
        selectTab(1);
        assertEquals(text(R.string.monster_dialog_title_dashboard), dialogTitle());
        gotIt();
        selectTab(2);
        assertEquals(text(R.string.monster_dialog_historytab_title), dialogTitle());
        gotIt();
        // Got it on the history dialog chains nothing; a new dialog comes only with the next tab
        // change.
        assertNull(dialogTitle());
        selectTab(0);
        assertEquals(text(R.string.monster_dialog_pro_title), dialogTitle());
        gotIt();
        selectTab(1);
        // Dashboard is seen and all-set was shown once, so returning to tab 1 brings nothing.
        assertNull(dialogTitle());
    }

    @Test
    public void restingMonsterCoversNoButtonOrValue() throws Exception {
        SpeedTestServer server = new SpeedTestServer();
        server.start(0);
        System.setProperty(SpeedTestServer.SERVER_PROPERTY, "http://127.0.0.1:" + server.getPort());
        try {
            Settings.getInstance().markSeen("pref_monster_dialog_welcome");
            Settings.getInstance().setMonsterTipsEnabled(false);
            start();
            // Checked once before any result exists, then again after each tab change once a
            // result has been shown.
            assertNothingUnderTheMonster(activity.findViewById(R.id.activity_main));
            activity.findViewById(R.id.btStartTest).performClick();
            // awaitTests(1) waits for one finished test; the 1500 ms idle lets the result screen
            // settle before the monster's place is checked.
            awaitTests(1);
            idle(1500);
            for (int tab : new int[]{0, 1, 2, 0}) {
                selectTab(tab);
                idle(500);
                assertNothingUnderTheMonster(activity.findViewById(R.id.activity_main));
            }
            // Dragging from the start-again button hides the monster.
            drag(activity.findViewById(R.id.btStartTestAgain), 0, 0);
            assertEquals(View.GONE, MonsterManager.getInstance().getMonsterView().getVisibility());
        } finally {
            server.stop();
            System.clearProperty(SpeedTestServer.SERVER_PROPERTY);
        }
    }

    @Test
    public void startTipFollowsTheWelcomeWithTipsOn() {
        start();
        idle(1000);
        // With tips left on, Got it on the welcome chains straight to the speed-test tip, which
        // counts as seen as soon as it shows.
        gotIt();
        assertEquals(text(R.string.monster_dialog_title_speedtest), dialogTitle());
        assertTrue(Settings.getInstance().hasSeen("pref_monster_dialog_run_speedtest"));
        gotIt();
        assertNull(dialogTitle());
    }

    @Test
    public void tapOnTheMonsterShowsTheDialogOfTheTab() {
        Settings.getInstance().markSeen("pref_monster_dialog_welcome");
        Settings.getInstance().setMonsterTipsEnabled(false);
        start();
        // A tap shows the current tab's dialog even though it is seen or tips are off.
        tapMonster();
        assertEquals(text(R.string.monster_dialog_title_speedtest), dialogTitle());
        gotIt();
        assertNull(dialogTitle());

        selectTab(1);
        // With tips off, changing the tab alone shows nothing, unlike
        // tabChangesBringUpUnseenDialogsOneAtATime where tips stay on.
        assertNull(dialogTitle());
        tapMonster();
        assertEquals(text(R.string.monster_dialog_title_dashboard), dialogTitle());
        gotIt();
        selectTab(2);
        tapMonster();
        assertEquals(text(R.string.monster_dialog_historytab_title), dialogTitle());
        gotIt();

        // Seen every hint: the next tap says "all set", once.
        Settings.getInstance().markSeen("pref_monster_dialog_apps");
        tapMonster();
        assertEquals(text(R.string.monster_dialog_pro_title), dialogTitle());
        gotIt();
        tapMonster();
        // All-set has been shown once, so the next tap falls back to the current tab's own dialog,
        // history on tab 2.
        assertEquals(text(R.string.monster_dialog_historytab_title), dialogTitle());
    }

    @Test
    public void tipFollowsAResultOnlyWithTipsOn() throws Exception {
        SpeedTestServer server = new SpeedTestServer();
        server.start(0);
        System.setProperty(SpeedTestServer.SERVER_PROPERTY, "http://127.0.0.1:" + server.getPort());
        try {
            Settings.getInstance().markSeen("pref_monster_dialog_welcome");
            start();
            CheckBox autoTips = (CheckBox) activity.findViewById(R.id.cbAutomaticTips);
            // The automatic-tips box starts checked; one click turns tips off in Settings.
            autoTips.performClick();
            assertFalse(Settings.getInstance().isMonsterTipsEnabled());

            activity.findViewById(R.id.btStartTest).performClick();
            idle(100);
            // The monster is hidden while the test runs and is back once the result arrives.
            assertEquals(View.GONE, MonsterManager.getInstance().getMonsterView().getVisibility());
            awaitTests(1);
            assertEquals(View.VISIBLE, MonsterManager.getInstance().getMonsterView().getVisibility());
            idle(5000);
            assertNull(dialogTitle());

            autoTips.performClick();
            activity.findViewById(R.id.btStartTestAgain).performClick();
            awaitTests(2);
            // With tips on again, the app-performance tip is not up 3000 ms after the second
            // result but is up by 4000 ms.
            idle(3000);
            assertNull(dialogTitle());
            idle(1000);
            assertEquals(text(R.string.monster_dialog_app_performance_title), dialogTitle());

            // The tips switch and the automatic-tips box share one setting: turning the switch off
            // unchecks the box.
            activity.findViewById(R.id.switchMonsterTips).performClick();
            assertFalse(Settings.getInstance().isMonsterTipsEnabled());
            assertFalse(autoTips.isChecked());
        } finally {
            server.stop();
            System.clearProperty(SpeedTestServer.SERVER_PROPERTY);
        }
    }

    @Test
    public void monsterSwitchHidesTheMonsterAndStopsDialogs() {
        Settings.getInstance().markSeen("pref_monster_dialog_welcome");
        start();
        View monster = MonsterManager.getInstance().getMonsterView();
        activity.findViewById(R.id.switchMonster).performClick();
        assertEquals(View.GONE, monster.getVisibility());
        assertFalse(Settings.getInstance().isMonsterEnabled());
        selectTab(1);
        assertNull(dialogTitle());
        // performClick reaches the monster's click listener even while it is GONE, so no dialog
        // here means the manager itself refuses while the monster is disabled.
        tapMonster();
        assertNull(dialogTitle());

        activity.findViewById(R.id.switchMonster).performClick();
        assertEquals(View.VISIBLE, monster.getVisibility());
        tapMonster();
        // The dashboard dialog shows on the tap because the tab change made while disabled did not
        // mark it seen.
        assertEquals(text(R.string.monster_dialog_title_dashboard), dialogTitle());
    }

    private ActivityController<MainActivity> start() {
        // setup() takes the activity through create, start, resume and visible, so the views are
        // laid out before the test looks at them.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // The speed-test tab locks the tabs for 1 s after the first layout.
        idle(1100);
        return controller;
    }

    /**
     * The title of the shown monster dialog, or null when none shows.
     */
    private String dialogTitle() {
        if (!MonsterDialog.getInstance().isShowing()) return null;
        // Looks tvTitle up in the activity, so the dialog's views must sit in the activity's view
        // tree.
        return ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString();
    }

    /**
     * No shown button, or text, of the screen lies under the resting monster.
     */
    private void assertNothingUnderTheMonster(View view) {
        View monster = MonsterManager.getInstance().getMonsterView();
        // Returning here also skips the children of hidden or fully transparent views, and of the
        // monster itself.
        if (view == monster || !view.isShown() || view.getAlpha() == 0) return;
        // && binds tighter than ||. Only enabled clickable views and TextViews with text are
        // checked, but every ViewGroup is still walked.
        if (view.isClickable() && view.isEnabled() || view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Rect.intersect is true only for a strict overlap, so views that only touch the
            // monster's edge pass. It changes just the fresh rect built for this view.
            assertFalse(view + " under the monster", windowRect(view).intersect(windowRect(monster)));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                assertNothingUnderTheMonster(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static Rect windowRect(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Window coordinates let views in different parents be compared; a view at (10, 20) that
        // is 100 by 50 gives Rect(10, 20, 110, 70).
        return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }

    private void gotIt() {
        // btPrimary is the dialog's Got it button.
        activity.findViewById(R.id.btPrimary).performClick();
        idle(100);
    }

    private void tapMonster() {
        MonsterManager.getInstance().getMonsterView().performClick();
        idle(100);
    }

    /**
     * Child 0 of the tabs is the strip with one view per tab. A click made while that view is not
     * clickable, as during the tab lock, selects nothing.
     */
    private void selectTab(int position) {
        ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.tabs)).getChildAt(0)).getChildAt(position).performClick();
        idle(100);
    }

    private String text(int id) {
        return activity.getString(id);
    }
}
