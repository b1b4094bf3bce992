/*
 * Checks MainActivity's three tabs, the pages behind them and the drawer in one pass. Each tab's
 * text must match its string. The fragment found by tag for that position must be the expected
 * class, with its view inside the matching pager child. Then a tab click switches the pager, the
 * toolbar button opens the drawer and back closes it.
 */
package meteor.test.and.grade.internet.connection.speed;

import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;
import meteor.test.and.grade.internet.connection.speed.fragments.DashboardFragment;
import meteor.test.and.grade.internet.connection.speed.fragments.HistoryFragment;
import meteor.test.and.grade.internet.connection.speed.fragments.SpeedTestFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen with its tabs, pages and drawer.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Test
    public void tabsSwitchPagesAndDrawerOpensAndCloses() throws Exception {
        // Reuses DashboardHistoryTest's reset so that the location permission starts unknown.
        DashboardHistoryTest.resetStatics();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The tab views are children of the TabLayout's first child, not of the TabLayout itself.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.tabs)).getChildAt(0);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager);
        int[] titles = {R.string.speedtest, R.string.dashboard, R.string.history};
        Class<?>[] pages = {SpeedTestFragment.class, DashboardFragment.class, HistoryFragment.class};
        assertEquals(3, tabs.getChildCount());
        for (int i = 0; i < 3; i++) {
            assertEquals(activity.getString(titles[i]), ((TextView) tabs.getChildAt(i)).getText().toString());
            android.app.Fragment page = activity.getFragmentManager().findFragmentByTag("android:switcher:" + i);
            assertTrue(pages[i].isInstance(page) && page.getView().getParent() == pager.getChildAt(i));
        }
        assertEquals(0, pager.getCurrentItem());

        tabs.getChildAt(2).performClick();
        assertEquals(2, pager.getCurrentItem());
        assertEquals(View.VISIBLE, pager.getChildAt(2).getVisibility());
        // Switching to page 2 shows its pager child and leaves page 0's child invisible.
        assertEquals(View.INVISIBLE, pager.getChildAt(0).getVisibility());

        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawerLayout);
        ViewGroup toolbar = (ViewGroup) activity.findViewById(R.id.toolbar);
        // The button is found by type: every ImageButton in the toolbar gets a click.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        // Open means both that the drawer reports open and that the navigation view is shown;
        // after back, neither holds.
        assertTrue(drawer.isDrawerOpen(GravityCompat.START) && activity.findViewById(R.id.navigationView).isShown());
        activity.onBackPressed();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START) || activity.findViewById(R.id.navigationView).isShown());
    }
}
