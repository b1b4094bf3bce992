/*
 * Builds grading data from two raw JSON resources and stores the user's app choice in shared
 * preferences. create parses the general thresholds, getAllAppItems turns the whole catalogue into
 * AppSpeedItems with one PerformanceThresholds per activity, and getAppItems filters that list by
 * isChosen. The choice is a set of package names; until setChosen first writes it, every read
 * rebuilds it from the catalogue's chosen flags. Nothing is cached, so each call reads and parses
 * the resources again, and malformed JSON ends in IllegalStateException.
 */
package meteor.test.and.grade.internet.connection.speed.models.performance;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.model.apps.AppSpeedItem;
import meteor.test.and.grade.internet.connection.speed.models.PerformanceFilter;

/**
 * Reads the general thresholds (res/raw/performance_thresholds.json) and the app catalogue
 * (res/raw/app_catalogue.json), and keeps which catalogue apps the user chose to list.
 */
public class PerformanceThresholdsFactory {

    /**
     * Preference file and key that hold the chosen package names as a string set.
     */
    private static final String PREFS_NAME = "app_choice";
    private static final String KEY_CHOSEN_APPS = "chosen_apps";

    public static PerformanceThresholds create(Context context) {
        try {
            // Throws IllegalStateException when readRaw cannot read the resource or the JSON does
            // not parse.
            return parseThresholds(new JSONObject(readRaw(context, R.raw.performance_thresholds)));
        } catch (JSONException e) {
            throw new IllegalStateException("Bad performance_thresholds.json", e);
        }
    }

    /**
     * The general thresholds for a test that has a value; null for no test or a test with no
     * download, upload and ping.
     */
    public static PerformanceThresholds create(Context context, PerformanceFilter test) {
        // For example, download 0, upload 0 and ping 0 give null, while the same test with ping 25
        // gets thresholds.
        if (test == null || (test.getDownloadSpeed() <= 0 && test.getUploadSpeed() <= 0 && test.getPing() <= 0)) {
            return null;
        }
        return create(context);
    }

    /**
     * The chosen apps, in catalogue order.
     */
    public static List<AppSpeedItem> getAppItems(Context context) {
        List<AppSpeedItem> chosen = new ArrayList<>();
        for (AppSpeedItem item : getAllAppItems(context)) {
            // isChosen reads the choice once per item, so while nothing is saved the catalogue is
            // parsed again for each item.
            if (isChosen(context, item)) {
                chosen.add(item);
            }
        }
        return chosen;
    }

    /**
     * Every app in the catalogue.
     */
    public static List<AppSpeedItem> getAllAppItems(Context context) {
        List<AppSpeedItem> items = new ArrayList<>();
        try {
            JSONArray apps = new JSONArray(readRaw(context, R.raw.app_catalogue));
            for (int i = 0; i < apps.length(); i++) {
                JSONObject app = apps.getJSONObject(i);
                // activities, name, package and logo are required: getJSONArray and getString
                // throw when a key is missing, and that fails the whole catalogue, not just the
                // one app.
                JSONArray activities = app.getJSONArray("activities");
                List<AppSpeedItem.ActivityInfo> infos = new ArrayList<>();
                for (int j = 0; j < activities.length(); j++) {
                    JSONObject activity = activities.getJSONObject(j);
                    infos.add(new AppSpeedItem.ActivityInfo(activity.getString("name"),
                            parseThresholds(activity.getJSONObject("levels"))));
                }
                items.add(new AppSpeedItem(app.getString("name"), app.getString("package"), app.getString("logo"), infos));
            }
        } catch (JSONException e) {
            throw new IllegalStateException("Bad app_catalogue.json", e);
        }
        return items;
    }

    /**
     * Until the user changes the choice, the apps marked "chosen" in the catalogue are listed.
     */
    public static boolean isChosen(Context context, AppSpeedItem item) {
        return getChosenPackages(context).contains(item.getPackageName());
    }

    public static void setChosen(Context context, AppSpeedItem item, boolean chosen) {
        // Copied because the set returned by getStringSet must not be changed in place; the copy
        // also carries the catalogue defaults into the first save.
        Set<String> packages = new HashSet<>(getChosenPackages(context));
        if (chosen) {
            packages.add(item.getPackageName());
        } else {
            packages.remove(item.getPackageName());
        }
        // apply writes to disk in the background, but the in-memory preferences already hold the
        // new set, so a following isChosen sees it. From then on the catalogue's chosen flags are
        // no longer read.
        prefs(context).edit().putStringSet(KEY_CHOSEN_APPS, packages).apply();
    }

    private static Set<String> getChosenPackages(Context context) {
        // The null default tells a never-saved choice apart from a saved empty one. After the user
        // unchecks every app, an empty set is stored and no app is listed.
        Set<String> packages = prefs(context).getStringSet(KEY_CHOSEN_APPS, null);
        if (packages != null) {
            return packages;
        }
        packages = new HashSet<>();
        try {
            JSONArray apps = new JSONArray(readRaw(context, R.raw.app_catalogue));
            for (int i = 0; i < apps.length(); i++) {
                // optBoolean gives false when the chosen key is missing, so such apps start
                // unlisted.
                if (apps.getJSONObject(i).optBoolean("chosen")) {
                    packages.add(apps.getJSONObject(i).getString("package"));
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException("Bad app_catalogue.json", e);
        }
        return packages;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Keys are level names; a level or a value left out needs nothing (no download, no upload,
     * any ping).
     */
    private static PerformanceThresholds parseThresholds(JSONObject levels) throws JSONException {
        Map<PerformanceLevel, SpeedMetrics> thresholds = new EnumMap<>(PerformanceLevel.class);
        for (PerformanceLevel level : PerformanceLevel.values()) {
            // Keys must match the enum names exactly, for example GOOD; any other key is ignored.
            JSONObject edge = levels.optJSONObject(level.name());
            if (edge != null) {
                // For example, {"GOOD":{"download":5000}} gives GOOD the edge download 5000,
                // upload 0, ping infinite, and leaves the other levels absent.
                thresholds.put(level, new SpeedMetrics(edge.optDouble("download", 0),
                        edge.optDouble("upload", 0), edge.optDouble("ping", Double.POSITIVE_INFINITY)));
            }
        }
        return new PerformanceThresholds(thresholds);
    }

    private static String readRaw(Context context, int rawId) {
        InputStream in = context.getResources().openRawResource(rawId);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // Copies in 4096-byte chunks until read returns -1 at the end of the stream, then
            // decodes the bytes as UTF-8.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read raw resource " + rawId, e);
        } finally {
            // The stream is closed on every path, including after an IOException, and a failing
            // close is ignored.
            try {
                in.close();
            } catch (IOException e) {
                // nothing left to do
            }
        }
    }
}
