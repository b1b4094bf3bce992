/*
 * Keeps one row per finished test in the tests table: saveTest writes rows, deleteTest removes
 * them, and the other methods read them back as PerformanceFilter objects built in query. Every
 * read uses the same COLUMNS list, so the constructor arguments in query must follow its order.
 * getInstance hands out the single instance and rebuilds it around a new SQLiteOpenHelper whenever
 * the application context changes.
 */
package meteor.test.and.grade.internet.connection.speed.managers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.ConnectivityManager;

import com.opensignal.datacollection.measurements.j;

import java.util.ArrayList;

import meteor.test.and.grade.internet.connection.speed.Application;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.models.PerformanceFilter;
import meteor.test.and.grade.internet.connection.speed.utils.TimeUtils;

/**
 * Stores the finished speed tests in an SQLite database of the application and answers the
 * questions the screens ask about them. Best and worst are by download speed.
 */
public class SpeedTestManager {

    private static final String TABLE = "tests";
    private static final String COLUMNS = "_id, download, upload, ping, connection_type, summary, latitude, longitude, time";
    /**
     * A row counts as having a location unless both coordinates are exactly 0, the same rule
     * MapHelper uses.
     */
    private static final String HAS_LOCATION = "NOT (latitude = 0 AND longitude = 0)";

    private static SpeedTestManager instance = null;

    private Context context;
    private DatabaseHelper helper;

    private SpeedTestManager(Context context) {
        this.context = context;
        this.helper = new DatabaseHelper(context);
    }

    /**
     * A new application context (a new process) gets a manager over the same database file.
     */
    public static synchronized SpeedTestManager getInstance() {
        Context context = Application.getAppContext();
        if (instance == null || instance.context != context) {
            instance = new SpeedTestManager(context);
        }
        return instance;
    }

    /**
     * Stores the finished measurement and returns the new test's id (-1 if it could not be
     * stored).
     */
    public long saveTest(j result) {
        ContentValues values = new ContentValues();
        values.put("download", (double) result.getDownload());
        values.put("upload", (double) result.getUpload());
        values.put("ping", (double) result.getPing());
        values.put("connection_type", result.getConnectionType());
        // The label is worked out once, at save time, and stored with the row, so rows already
        // saved keep their label even if the strings change later.
        values.put("summary", getSummary(result.getConnectionType()));
        values.put("latitude", result.getLatitude());
        values.put("longitude", result.getLongitude());
        values.put("time", result.getTime());
        return helper.getWritableDatabase().insert(TABLE, null, values);
    }

    /**
     * The id of the test stored last; 0 when there is none.
     */
    public long getLastResultId() {
        // AUTOINCREMENT ids only grow and are never reused, so MAX(_id) is the newest remaining
        // row; IFNULL turns the NULL of an empty table into 0.
        return DatabaseUtils.longForQuery(helper.getReadableDatabase(), "SELECT IFNULL(MAX(_id), 0) FROM " + TABLE, null);
    }

    /**
     * The test stored last, or null.
     */
    public PerformanceFilter getPerformanceFilter() {
        // Save order and time can differ, for example when a test with an earlier time is saved
        // later; this returns the row saved last, while getLatestTest returns the one with the
        // newest time.
        return queryOne("ORDER BY _id DESC");
    }

    /**
     * The test with the newest time, or null.
     */
    public PerformanceFilter getLatestTest() {
        return queryOne("ORDER BY time DESC, _id DESC");
    }

    /**
     * The test with the highest download speed (the newest of equals), or null.
     */
    public PerformanceFilter getBestTest() {
        return queryOne("ORDER BY download DESC, time DESC, _id DESC");
    }

    /**
     * The test with the lowest download speed (the newest of equals), or null.
     */
    public PerformanceFilter getWorstTest() {
        // A failed download is stored as -1 and sorts below every real speed, so this can return
        // such a test.
        return queryOne("ORDER BY download ASC, time DESC, _id DESC");
    }

    /**
     * The tests of the period, newest first, in a list the caller may change. The period ends
     * with today and starts at a midnight: DAY is today, WEEK today and the 6 days before.
     */
    public ArrayList<PerformanceFilter> getTests(TimeUtils.Period period) {
        // Adding one day to midnight gives the end of today, and subtracting the period's length
        // from there gives its start: for DAY that is midnight today, and for WEEK, seven days
        // long, midnight six days ago.
        long since = TimeUtils.getStartOfDay(System.currentTimeMillis())
                + TimeUtils.Period.DAY.getDurationMillis() - period.getDurationMillis();
        // The bound is passed as a string argument, and tests with any later time are included,
        // even times after now.
        return query("SELECT " + COLUMNS + " FROM " + TABLE + " WHERE time >= ? ORDER BY time DESC, _id DESC",
                new String[]{String.valueOf(since)});
    }

    public int getTestCount() {
        return (int) DatabaseUtils.longForQuery(helper.getReadableDatabase(), "SELECT COUNT(*) FROM " + TABLE, null);
    }

    /**
     * Places are locations rounded to 3 decimals (about 100 m); tests without a location do not
     * count.
     */
    public int getPlaceCount() {
        // Example: (51.50012, -0.12009) and (51.50049, -0.12041) both round to (51.5, -0.12) and
        // so count as one place.
        return (int) DatabaseUtils.longForQuery(helper.getReadableDatabase(),
                "SELECT COUNT(*) FROM (SELECT DISTINCT ROUND(latitude, 3), ROUND(longitude, 3) FROM "
                        + TABLE + " WHERE " + HAS_LOCATION + ")", null);
    }

    /**
     * The share of tests over mobile data, 0..1; 0 with no tests.
     */
    public float getCellularShare() {
        return getShare(ConnectivityManager.TYPE_MOBILE);
    }

    /**
     * The share of tests over Wi-Fi, 0..1; 0 with no tests.
     */
    public float getWifiShare() {
        return getShare(ConnectivityManager.TYPE_WIFI);
    }

    public void deleteTest(PerformanceFilter test) {
        helper.getWritableDatabase().delete(TABLE, "_id = ?", new String[]{String.valueOf(test.getId())});
    }

    private float getShare(int connectionType) {
        int count = getTestCount();
        // The early return also avoids dividing by zero.
        if (count == 0) {
            return 0;
        }
        long matching = DatabaseUtils.longForQuery(helper.getReadableDatabase(),
                "SELECT COUNT(*) FROM " + TABLE + " WHERE connection_type = ?",
                new String[]{String.valueOf(connectionType)});
        // Casting before dividing keeps the fraction: 3 matching tests out of 4 give 0.75, not 0.
        return (float) matching / count;
    }

    /**
     * A plain label for the connection; the network's own name is not available.
     */
    private String getSummary(int connectionType) {
        switch (connectionType) {
            case ConnectivityManager.TYPE_WIFI:
                return context.getString(R.string.connection_summary_wifi);
            case ConnectivityManager.TYPE_MOBILE:
                return context.getString(R.string.connection_summary_mobile);
            case ConnectivityManager.TYPE_ETHERNET:
                return context.getString(R.string.connection_summary_ethernet);
            default:
                return context.getString(R.string.connection_summary_other);
        }
    }

    private PerformanceFilter queryOne(String order) {
        // LIMIT 1 after the caller's ORDER BY picks the first row; an empty table gives an empty
        // list and therefore null.
        ArrayList<PerformanceFilter> tests = query("SELECT " + COLUMNS + " FROM " + TABLE + " " + order + " LIMIT 1", null);
        return tests.isEmpty() ? null : tests.get(0);
    }

    private ArrayList<PerformanceFilter> query(String sql, String[] args) {
        ArrayList<PerformanceFilter> tests = new ArrayList<>();
        Cursor cursor = helper.getReadableDatabase().rawQuery(sql, args);
        try {
            while (cursor.moveToNext()) {
                // Column indexes follow COLUMNS: 0 is _id and 8 is time.
                tests.add(new PerformanceFilter(cursor.getLong(0), cursor.getDouble(1), cursor.getDouble(2),
                        cursor.getDouble(3), cursor.getInt(4), cursor.getString(5), cursor.getDouble(6),
                        cursor.getDouble(7), cursor.getLong(8)));
            }
        } finally {
            // The cursor is closed even when building a row throws.
            cursor.close();
        }
        return tests;
    }

    /**
     * One table, one row per test. Speeds in kbit/s, ping in ms, -1 where a phase failed.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            // The file is speed_tests.db at schema version 1; onCreate runs only when the file
            // does not exist yet.
            super(context, "speed_tests.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, download REAL, upload REAL,"
                    + " ping REAL, connection_type INTEGER, summary TEXT, latitude REAL, longitude REAL, time INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
