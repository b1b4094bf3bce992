/*
 * Assorted static helpers for random numbers, dp to pixel conversion, screen size, a list of
 * installed apps, and relative-time and month-year text. One Random instance is shared by
 * randomDouble and every RandomRange.
 */
package meteor.test.and.grade.internet.connection.speed.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import meteor.test.and.grade.internet.connection.speed.Application;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.model.AppInfo;

public class Utils {
    private static final String TAG = Utils.class.getSimpleName();
    private static Random random = new Random();

    public static double randomDouble(double min, double max) {
        // The result lies in [min, max), since nextDouble never returns 1.
        return random.nextDouble() * (max - min) + min;
    }

    public static float dipToPixels(Context context, float dipValue) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return dipValue * metrics.density;
    }

    public static int dpToPx(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adds 0.5 before truncating to round to the nearest pixel: 24dp at density 2.625 is 63.0,
        // giving 63, and 3dp gives 7.875 + 0.5, truncated to 8.
        return (int) (dp * density + 0.5f);
    }

    public static int getScreenWidth() {
        // System resources give the whole display's metrics, so no context is needed.
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    public static List<AppInfo> getInstalledApps(Context context) {
        PackageManager pm = context.getPackageManager();
        List<ApplicationInfo> packages = pm.getInstalledApplications(0);
        List<AppInfo> list = new ArrayList<>();
        for (ApplicationInfo applicationInfo : packages) {
            // Keeps updated system apps and apps without the system flag; system apps that were
            // never updated are left out.
            if ((applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
                list.add(new AppInfo(applicationInfo.loadLabel(pm).toString(), pm.getApplicationIcon(applicationInfo), "Awesome")); // updated system app
            } else if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                list.add(new AppInfo(applicationInfo.loadLabel(pm).toString(), pm.getApplicationIcon(applicationInfo), "Awesome")); // non-system app
            }
        }

        return list;
    }


    public static String formatTimeAgo(long timeStamp) {

        String res = "";
        long elapsedMillis = System.currentTimeMillis() - timeStamp;

        // A timestamp in the future yields an empty string.
        if (elapsedMillis < 0) {
            return res;
        }
        long minutes = TimeUnit.MILLISECONDS.toMinutes(elapsedMillis);
        // Under one minute gives just_now, under 60 minutes counts minutes, under 24 hours counts
        // hours, otherwise days, each rounded down: 90 minutes gives 1 with the singular hour
        // string, and 50 hours gives 2 days.
        if (minutes < 60) {
            if (minutes == 0) {
                res = Application.getAppContext().getString(R.string.just_now);
            } else {
                // The localised words are joined into the format pattern itself, and %d takes the
                // number.
                res = String.format("%d " + Application.getAppContext().getResources().getString(R.string.minutes_short) + " " + Application.getAppContext().getResources().getString(R.string.ago), minutes);
            }
        } else if (minutes >= 60) {
            long hours = minutes / 60;
            if (hours < 24) {
                res = String.format("%d " + Application.getAppContext().getResources().getString(hours > 1 ? R.string.hours : R.string.hour) + " " + Application.getAppContext().getResources().getString(R.string.ago), hours);
            } else {
                long day = hours / 24;
                res = String.format("%d " + Application.getAppContext().getResources().getString(day > 1 ? R.string.days : R.string.day) + " "  + Application.getAppContext().getResources().getString(R.string.ago), day);
            }
        }

        return res;
    }



    public static String formatMonthYear(long time) {
        Calendar cal = Calendar.getInstance();
        // Year and month come from a calendar in the default time zone and locale.
        cal.setTimeInMillis(time);
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        return Utils.getMonthName(month) + " " + year;
    }

    public static String getMonthName(int month) {
        // Month names follow the default locale; an index outside 0 to 11 returns the literal
        // string wrong.
        String[] months = new DateFormatSymbols().getMonths();
        if (month >= 0 && month <= 11 ) {
            return months[month];
        }
        return "wrong";
    }

    // Picks random values between value * (1 - lowerFactor) and value * (1 + upperFactor)
    public static class RandomRange {
        private long value;
        private long upperBound;
        private long lowerBound;
        private long range;

        private float lowerFactor;
        private float upperFactor;

        public RandomRange(float lowerFactor, float upperFactor) {
            this.value = 0;
            this.upperBound = 0;
            this.lowerBound = 0;
            this.lowerFactor = lowerFactor;
            this.upperFactor = upperFactor;
        }

        /**
         * Negative values are ignored and keep the previous bounds; with factors 0.1 and 0.2,
         * value 1000 gives lowerBound 900, upperBound 1200 and range 300.
         */
        public void setValue(long value) {
            if (value < 0) return;
            this.value = value;
            this.upperBound = Math.round((this.value * (upperFactor+1)));
            this.lowerBound = Math.round((this.value * (1-lowerFactor)));
            this.range = this.upperBound-this.lowerBound;
        }

        public long nextValue() {
            // Returns -1 until a positive value with a non-zero range is set; otherwise the result
            // is lowerBound plus 0 to range - 1, so 900 to 1199 in the example, never the upper
            // bound itself.
            if (this.value <= 0 || this.range == 0) return -1;
            // range is cast to int for nextInt, which needs a positive bound.
            return this.lowerBound + (random.nextInt((int) this.range));
        }
    }
}
