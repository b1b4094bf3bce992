/*
 * Reads the list position from the launching intent, pairs the app at that position with the
 * stored test, and puts an AppPerformanceFragment for the two into the container.
 */
package meteor.test.and.grade.internet.connection.speed.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.fragments.AppPerformanceFragment;
import meteor.test.and.grade.internet.connection.speed.managers.SpeedTestManager;
import meteor.test.and.grade.internet.connection.speed.models.performance.PerformanceThresholdsFactory;

/**
 * Shows how the app at int extra "extra_item_nr" (its position in the speed test screen's list)
 * performs with the latest speed test result.
 */
public class AppPerformanceActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_performance);

        // Without the extra the first app is used; the position must lie inside the list
        // getAppItems returns, or get throws.
        int position = getIntent().getIntExtra("extra_item_nr", 0);
        // getPerformanceFilter gives the test stored last, or null when none is stored; the
        // fragment receives it as it is.
        AppPerformanceFragment fragment = AppPerformanceFragment.newInstance(
                SpeedTestManager.getInstance().getPerformanceFilter(),
                PerformanceThresholdsFactory.getAppItems(this).get(position), position);
        // The fragment keeps its data only in fields, so a fresh one replaces at once any
        // fragment restored without them.
        getFragmentManager().beginTransaction().replace(R.id.flAppPerformanceContainer, fragment).commitNow();
    }
}
