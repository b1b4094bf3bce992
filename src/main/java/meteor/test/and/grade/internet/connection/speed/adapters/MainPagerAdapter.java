/*
 * Supplies the main screen's three pages, speed test, dashboard and history, together with their
 * titles. Titles are read from string resources through Application.getAppContext when the adapter
 * is created, so the application must have finished onCreate first. The page count, the fragment
 * switch and the title array all assume exactly three positions.
 */
package meteor.test.and.grade.internet.connection.speed.adapters;

import android.support.v4.b.q;
import android.support.v4.b.v;
import android.support.v4.b.z;

import meteor.test.and.grade.internet.connection.speed.Application;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.fragments.DashboardFragment;
import meteor.test.and.grade.internet.connection.speed.fragments.HistoryFragment;
import meteor.test.and.grade.internet.connection.speed.fragments.SpeedTestFragment;

public class MainPagerAdapter extends z {

    /**
     * Filled once, when the adapter is created, so the titles use the locale active at that
     * moment.
     */
    private String[] titles = {
            Application.getAppContext().getString(R.string.speedtest),
            Application.getAppContext().getString(R.string.dashboard),
            Application.getAppContext().getString(R.string.history)

    };

    public MainPagerAdapter(v fm) {
        super(fm);
    }

    /**
     * Each position's fragment receives its own index. Any position outside 0 to 2 falls back to a
     * speed test fragment created with index 0.
     */
    @Override
    public q a(int position) {
        q fragment;

        switch (position) {
            case 0:
                fragment = SpeedTestFragment.newInstance(position);
                break;
            case 1:
                fragment = DashboardFragment.newInstance(position);
                break;
            case 2:
                fragment = HistoryFragment.newInstance(position);
                break;
            default:
                fragment = SpeedTestFragment.newInstance(0);
                break;
        }

        return fragment;
    }

    @Override
    public int b() {
        // Must match the length of titles and the cases in the fragment switch.
        return 3;
    }

    @Override
    public CharSequence c(int position) {
        // A position outside 0 to 2 throws ArrayIndexOutOfBoundsException, because there is no
        // fallback here.
        return titles[position];
    }

}
