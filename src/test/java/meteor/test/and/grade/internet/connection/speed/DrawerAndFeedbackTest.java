/*
 * Drives MainActivity's navigation drawer and MessageMonsterActivity's feedback form under
 * Robolectric. setUp clears static state, grants fine location so that no permission request
 * interrupts, and pauses frame callbacks. startMain waits out the drawer lock. selectItem opens
 * the drawer with the toolbar's navigation button, taps one row, asserts that the drawer closed
 * and returns the next started intent, which is null when a row starts nothing. The speed test run
 * uses a local SpeedTestServer reached through a system property that is cleared in finally.
 */
package meteor.test.and.grade.internet.connection.speed;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toolbar;

import com.opensignal.datacollection.measurements.SpeedTestServer;

import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;
import meteor.test.and.grade.internet.connection.speed.activities.MessageMonsterActivity;
import meteor.test.and.grade.internet.connection.speed.activities.SettingsActivity;
import meteor.test.and.grade.internet.connection.speed.managers.SpeedTestManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static meteor.test.and.grade.internet.connection.speed.TestSupport.awaitTests;
import static meteor.test.and.grade.internet.connection.speed.TestSupport.idle;
import static meteor.test.and.grade.internet.connection.speed.TestSupport.resetStatics;

/**
 * The drawer's items and the feedback screen.
 */
@RunWith(RobolectricTestRunner.class)
public class DrawerAndFeedbackTest {

    private MainActivity main;
    private DrawerLayout drawer;

    @Before
    public void setUp() throws Exception {
        resetStatics();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Frames then run only as idle() moves the clock, so running animations do not move it on.
        ShadowChoreographer.setPaused(true);
    }

    @Test
    public void menuButtonOpensDrawerAndBackClosesItBeforeLeaving() {
        startMain();
        openDrawer();
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        // The first back press only closes the open drawer; the second finishes the activity.
        main.onBackPressed();
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void settingsInviteAndMessageItemsOpenTheirScreens() {
        startMain();
        // Each row also sets the activity title to that item's string.
        assertEquals(SettingsActivity.class.getName(), selectItem(1).getComponent().getClassName());
        assertTitle(R.string.nav_settings);

        // Invite wraps an ACTION_SEND intent carrying the subject and text strings in a chooser.
        Intent chooser = selectItem(2);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(main.getString(R.string.invite_friend_subject), share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(main.getString(R.string.invite_friend_message), share.getStringExtra(Intent.EXTRA_TEXT));
        assertTitle(R.string.nav_invite_friend);

        assertEquals(MessageMonsterActivity.class.getName(), selectItem(3).getComponent().getClassName());
        assertTitle(R.string.nav_message_monster);
    }

    @Test
    public void runSpeedTestItemSwitchesTabAndStartsTestWhileMenuButtonIsGrey() throws Exception {
        SpeedTestServer server = new SpeedTestServer();
        // Port 0 takes any free port, which getPort() reads back for the property.
        server.start(0);
        System.setProperty(SpeedTestServer.SERVER_PROPERTY, "http://127.0.0.1:" + server.getPort());
        try {
            startMain();
            TabLayout tabs = (TabLayout) main.findViewById(R.id.tabs);
            // Starting on the history tab makes row 0's switch back to page 0 observable.
            tabs.getTabAt(2).select();
            idle(500);
            // Row 0 opens no screen, so no intent is started.
            assertNull(selectItem(0));
            assertTitle(R.string.nav_run_speedtest);
            assertEquals(0, ((ViewPager) main.findViewById(R.id.viewPager)).getCurrentItem());
            idle(200);
            Toolbar toolbar = (Toolbar) main.findViewById(R.id.toolbar);
            // While a test runs, the menu icon is grey and tapping it leaves the drawer closed.
            assertEquals(R.drawable.ic_menu_gray_36dp, shadowOf(toolbar.getNavigationIcon()).getCreatedFromResId());
            toolbar.getNavigationView().performClick();
            assertFalse(drawer.isDrawerOpen(Gravity.START));

            // Waits for one saved result; once the test has finished, the icon turns white again.
            awaitTests(1);
            idle(100);
            // A positive last result id shows that the run saved a test.
            assertTrue(SpeedTestManager.getInstance().getLastResultId() > 0);
            assertEquals(R.drawable.ic_menu_white_36dp, shadowOf(toolbar.getNavigationIcon()).getCreatedFromResId());
        } finally {
            server.stop();
            System.clearProperty(SpeedTestServer.SERVER_PROPERTY);
        }
    }

    @Test
    public void feedbackGoesOutAsMailIntentWithCategorySubject() {
        IntentFilter mail = new IntentFilter(Intent.ACTION_SENDTO);
        // A mailto SENDTO filter on an added activity gives the feedback intent something to
        // resolve to; without it, the no-mail toast shows instead.
        mail.addDataScheme("mailto");
        mail.addCategory(Intent.CATEGORY_DEFAULT);
        ComponentName mailApp = new ComponentName("org.example.mail", "org.example.mail.Compose");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(mailApp);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(mailApp, mail);
        ActivityController<MessageMonsterActivity> controller = Robolectric.buildActivity(MessageMonsterActivity.class).setup();
        MessageMonsterActivity activity = controller.get();
        EditText text = (EditText) activity.findViewById(R.id.etFeedback);
        View progress = activity.findViewById(R.id.pbActivityIndicator);

        ((RadioGroup) activity.findViewById(R.id.rgFeedbackOptions)).check(R.id.rbBug);
        text.setText("It crashed");
        activity.findViewById(R.id.btSendFeedback).performClick();
        // The second click, made while the progress indicator shows, sends nothing more, as the
        // null after the first intent checks.
        activity.findViewById(R.id.btSendFeedback).performClick();
        assertEquals(View.VISIBLE, progress.getVisibility());
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sent.getAction());
        // The data is a bare mailto: address, the subject comes from the checked category, and the
        // text comes from the field.
        assertEquals("mailto:", sent.getDataString());
        assertEquals("Meteor - bug", sent.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("It crashed", sent.getStringExtra(Intent.EXTRA_TEXT));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Pausing and resuming hides the indicator and lets the form send again.
        controller.pause().resume();
        assertEquals(View.GONE, progress.getVisibility());
        ((RadioGroup) activity.findViewById(R.id.rgFeedbackOptions)).check(R.id.rbIdea);
        text.setText("Dark mode");
        // The keyboard's Done action sends the same way the button does.
        text.onEditorAction(EditorInfo.IME_ACTION_DONE);
        sent = shadowOf(activity).getNextStartedActivity();
        assertEquals("Meteor - idea for feature", sent.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Dark mode", sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void emptyTextAndMissingMailAppShowToastsAndSendNothing() {
        MessageMonsterActivity activity = Robolectric.buildActivity(MessageMonsterActivity.class).setup().get();
        // Empty text stops before any intent and leaves the indicator hidden.
        activity.findViewById(R.id.btSendFeedback).performClick();
        assertEquals(activity.getString(R.string.please_write_something), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.pbActivityIndicator).getVisibility());
        assertNull(shadowOf(activity).getNextStartedActivity());

        ((EditText) activity.findViewById(R.id.etFeedback)).setText("Hello");
        // No mail activity is registered in this test, so sending with text shows the no-mail
        // toast instead.
        activity.findViewById(R.id.btSendFeedback).performClick();
        assertEquals(activity.getString(R.string.no_email_app_installed), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    private void startMain() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The speed test screen keeps the drawer locked for 1 s after its first layout.
        idle(1500);
        drawer = (DrawerLayout) main.findViewById(R.id.drawerLayout);
    }

    private void openDrawer() {
        ((Toolbar) main.findViewById(R.id.toolbar)).getNavigationView().performClick();
    }

    /** Opens the drawer, taps the item's row and returns the activity it started, if any. */
    private Intent selectItem(int row) {
        // The open state is asserted before the tap so that a failed open is not mistaken for a
        // failed close.
        openDrawer();
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        NavigationView navigation = (NavigationView) main.findViewById(R.id.navigationView);
        ((ViewGroup) navigation.getChildAt(0)).getChildAt(row).performClick();
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        return shadowOf(main).getNextStartedActivity();
    }

    private void assertTitle(int title) {
        // getTitle returns a CharSequence, so it is turned into a String for the equality check.
        assertEquals(main.getString(title), String.valueOf(main.getTitle()));
    }
}
