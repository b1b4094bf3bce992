/*
 * Day-boundary arithmetic and fixed period lengths in milliseconds.
 */
package meteor.test.and.grade.internet.connection.speed.utils;

import java.util.Calendar;

public class TimeUtils {
    public static long getStartOfDay(long millis) {
        Calendar calendar = Calendar.getInstance();
        int zoneOffset = calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET); // the offset in millis
        // Floors to a whole local day using the zone and daylight offsets in effect now: offset
        // 7,200,000 and millis 100,000,000 give (107,200,000 / 86,400,000) * 86,400,000 -
        // 7,200,000 = 79,200,000.
        return ((millis + zoneOffset) / TimeUtils.Period.DAY.getDurationMillis()) * TimeUtils.Period.DAY.getDurationMillis() - zoneOffset;
    }

    public enum Period {
        DAY(24 * 60 * 60 * 1000),
        /**
         * Later constants build on earlier ones in declaration order, multiplying as long: a month
         * is 31 days and ALL_TIME is 50 years of twelve such months.
         */
        WEEK(Period.DAY.getDurationMillis() * 7),
        MONTH(Period.DAY.getDurationMillis() * 31),
        THREE_MONTHS(Period.MONTH.getDurationMillis() * 3),
        ALL_TIME(Period.MONTH.getDurationMillis() * 12 * 50);

        private long durationMillis;

        private Period(long durationMillis) {
            this.durationMillis = durationMillis;
        }

        public long getDurationMillis() {
            return durationMillis;
        }
    }
}
