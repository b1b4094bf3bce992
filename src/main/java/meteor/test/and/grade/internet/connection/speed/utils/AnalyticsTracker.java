/*
 * Enum singleton that wraps one Google Analytics tracker built from the analytics_tracker XML
 * configuration. init(Context) must run before use. Until then, event and screen sends log a note
 * and drop the hit, while the activity start and stop reports call the GoogleAnalytics instance
 * with no check.
 */
package meteor.test.and.grade.internet.connection.speed.utils;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import meteor.test.and.grade.internet.connection.speed.R;

public enum AnalyticsTracker {
    INSTANCE;

    private static final String TAG = AnalyticsTracker.class.getSimpleName();

    private GoogleAnalytics googleAnalytics;
    private Tracker tracker;

    public void init(Context context) {
        googleAnalytics = GoogleAnalytics.getInstance(context);
        tracker = googleAnalytics.newTracker(R.xml.analytics_tracker);
    }

    public void sendEvent(String category, String action, String label, long value) {
        if (tracker == null) {
            Logger.logDebug(TAG, "Default analytics tracker == null");
            return;
        }

        tracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).setValue(value).build());
    }

    public void reportActivityStart(Activity act){
        googleAnalytics.reportActivityStart(act);
    }

    public void reportActivityStop(Activity act){
        googleAnalytics.reportActivityStop(act);
    }

    public void sendScreen(String screen) {
        if (tracker == null) {
            Logger.logDebug(TAG, "Default analytics tracker == null");
            return;
        }
        // The screen name stays set on the tracker, so later hits from it carry this screen too.
        tracker.setScreenName(screen);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
