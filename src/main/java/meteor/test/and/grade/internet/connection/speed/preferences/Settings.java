/*
 * Keeps the app's preferences in one private SharedPreferences file, fetched anew through the
 * application context on every read and write, so the lazily made singleton holds no values of its
 * own. Each getter returns its default when the key is absent. Each setter writes with apply(),
 * which updates the in-memory values at once and saves to disk in the background. The five dialog
 * keys feed two derived checks: isFirstRun needs two of them and isProEligible needs all five.
 */
package meteor.test.and.grade.internet.connection.speed.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import meteor.test.and.grade.internet.connection.speed.Application;

/**
 * The user's settings and the monster dialogs already seen, kept in SharedPreferences of the
 * application context. Defaults: data collection on at NORMAL frequency, monster on, tips on.
 */
public class Settings {

    /**
     * Renaming this file or any key string below leaves stored values unreachable, so every reader
     * falls back to its default.
     */
    private static final String PREFS_NAME = "settings";
    private static final String KEY_DATA_COLLECTION_ENABLED = "pref_data_collection_enabled";
    private static final String KEY_DATA_COLLECTION_FREQUENCY = "pref_data_collection_frequency";
    private static final String KEY_FIRST_LAUNCH = "pref_first_launch";
    private static final String KEY_MONSTER_ENABLED = "pref_monster_enabled";
    private static final String KEY_MONSTER_TIPS_ENABLED = "pref_monster_tips_enabled";

    /**
     * Keys for hasSeen and markSeen; an absent key counts as not yet seen.
     */
    private static final String SEEN_WELCOME = "pref_monster_dialog_welcome";
    private static final String SEEN_RUN_SPEEDTEST = "pref_monster_dialog_run_speedtest";
    private static final String SEEN_APPS = "pref_monster_dialog_apps";
    private static final String SEEN_DASHBOARD = "pref_monster_dialog_dashboard";
    private static final String SEEN_HISTORY = "pref_monster_dialog_history";

    private static Settings instance = null;

    /**
     * Steps of the data collection TimeSlider in SettingsActivity: 0 = LOW, 1 = NORMAL, 2 = HIGH.
     */
    public enum CollectionFrequency {
        LOW(0),
        NORMAL(1),
        HIGH(2);

        /**
         * This int is what gets saved, so renaming a constant keeps stored choices valid but
         * renumbering one does not.
         */
        private int value;

        private CollectionFrequency(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * A step that matches no frequency gives NORMAL.
         */
        public static CollectionFrequency fromValue(int value) {
            // Scans the three constants in order; for example, a stored 2 returns HIGH on the
            // third step.
            for (CollectionFrequency frequency : values()) {
                if (frequency.value == value) {
                    return frequency;
                }
            }
            return NORMAL;
        }
    }

    private Settings() {
    }

    /**
     * Synchronized so that two threads calling first at once still share one instance.
     */
    public static synchronized Settings getInstance() {
        if (instance == null) {
            instance = new Settings();
        }
        return instance;
    }

    /**
     * Read on every call, so the values always come from the current application.
     */
    private SharedPreferences prefs() {
        // Needs Application.getAppContext() to return a context by the time any accessor runs;
        // Android caches the file object per name, so repeated calls stay cheap.
        return Application.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public boolean isDataCollectionEnabled() {
        return prefs().getBoolean(KEY_DATA_COLLECTION_ENABLED, true);
    }

    public void setDataCollectionEnabled(boolean enabled) {
        prefs().edit().putBoolean(KEY_DATA_COLLECTION_ENABLED, enabled).apply();
    }

    public CollectionFrequency getDataCollectionFrequency() {
        // A missing key reads as 1, so a fresh install gets NORMAL; an out-of-range stored int
        // also becomes NORMAL through fromValue.
        return CollectionFrequency.fromValue(prefs().getInt(KEY_DATA_COLLECTION_FREQUENCY, CollectionFrequency.NORMAL.getValue()));
    }

    public void setDataCollectionFrequency(CollectionFrequency frequency) {
        prefs().edit().putInt(KEY_DATA_COLLECTION_FREQUENCY, frequency.getValue()).apply();
    }

    /**
     * True until WelcomeActivity has opened MainActivity once.
     */
    public boolean isFirstLaunch() {
        return prefs().getBoolean(KEY_FIRST_LAUNCH, true);
    }

    public void setFirstLaunchCompleted() {
        // One-way: nothing in this class sets the flag back to true.
        prefs().edit().putBoolean(KEY_FIRST_LAUNCH, false).apply();
    }

    /**
     * True while the speed test screen's two hints (start a test, the apps list) are not both
     * seen.
     */
    public boolean isFirstRun() {
        // Example: after only the start-test hint, hasSeen(SEEN_APPS) is false, so this stays
        // true.
        return !(hasSeen(SEEN_RUN_SPEEDTEST) && hasSeen(SEEN_APPS));
    }

    public boolean hasSeen(String key) {
        return prefs().getBoolean(key, false);
    }

    public void markSeen(String key) {
        // Always writes true, so this class can never mark a dialog as unseen again.
        prefs().edit().putBoolean(key, true).apply();
    }

    /**
     * True once every other monster dialog (welcome, start test, apps, dashboard, history) has
     * been seen.
     */
    public boolean isProEligible() {
        return hasSeen(SEEN_WELCOME) && hasSeen(SEEN_RUN_SPEEDTEST) && hasSeen(SEEN_APPS)
                && hasSeen(SEEN_DASHBOARD) && hasSeen(SEEN_HISTORY);
    }

    public boolean isMonsterEnabled() {
        // The monster and its tips both default to on when never set.
        return prefs().getBoolean(KEY_MONSTER_ENABLED, true);
    }

    public void setMonsterEnabled(boolean enabled) {
        prefs().edit().putBoolean(KEY_MONSTER_ENABLED, enabled).apply();
    }

    public boolean isMonsterTipsEnabled() {
        return prefs().getBoolean(KEY_MONSTER_TIPS_ENABLED, true);
    }

    public void setMonsterTipsEnabled(boolean enabled) {
        prefs().edit().putBoolean(KEY_MONSTER_TIPS_ENABLED, enabled).apply();
    }
}
