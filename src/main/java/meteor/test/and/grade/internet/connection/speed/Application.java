/*
 * Initialises the application process once at startup. It runs several library initialisers and
 * returns early when a library check on this context returns true. Otherwise it stores the
 * instance for static access, starts data collection at the frequency chosen in Settings, and sets
 * up the analytics tracker.
 */
package meteor.test.and.grade.internet.connection.speed;

import a.a.a.a.c_2;

import android.content.Context;
import android.support.b.b_2;

import meteor.test.and.grade.internet.connection.speed.preferences.Settings;
import meteor.test.and.grade.internet.connection.speed.utils.AnalyticsTracker;

public class Application extends b_2 {

    /**
     * Stays null until onCreate gets past the early return, so getAppContext depends on that
     * having happened.
     */
    private static Application instance = null;

    @Override
    public void onCreate() {
        super.onCreate();
        c_2.a(this, new com.a.a.a_2());
        // When this check returns true, the instance is not stored and no collection or analytics
        // setup runs.
        if (com.c.a.a_2.a((Context) (this))) {
            return;
        }
        com.c.a.a_2.a(this);
        instance = this;

        com.opensignal.datacollection.c_2.a(getApplicationContext());
        //set the amount of data collection according to the settings
        if (Settings.getInstance().isDataCollectionEnabled()) {
            Settings.CollectionFrequency freq = Settings.getInstance().getDataCollectionFrequency();
            // Each frequency maps to exactly one call, and no call is made when collection is
            // disabled.
            switch (freq) {
                case LOW:
                    com.opensignal.datacollection.b_2.b();
                    break;
                case NORMAL:
                    com.opensignal.datacollection.b_2.c();
                    break;
                case HIGH:
                    com.opensignal.datacollection.b_2.d();
                    break;
                default:
                    break;
            }
        }

        // init analytics tracker
        AnalyticsTracker.INSTANCE.init(this);
    }

    /**
     * Throws NullPointerException if called before onCreate has stored the instance.
     */
    public static Context getAppContext() {
        return instance.getApplicationContext();
    }


}
