/*
 * Formats epoch seconds as a local date-time, and formats durations as days plus clock time.
 */
package com.vallatia.supernest.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    /**
     * 秒级时间戳转 yyyy-MM-dd HH:mm:ss
     */
    public static String timedate(String time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        // The seconds are multiplied by 1000 because Date takes milliseconds, and the result is
        // formatted in the default time zone. A non-numeric string throws NumberFormatException.
        return sdf.format(new Date(Long.parseLong(time) * 1000L));
    }

    /**
     * 秒数转 X天 HH:mm:ss
     */
    public static String timeDiff(long seconds) {
        // For example, 90061 seconds gives 1天 01:01:01: one day, then 3661 s left is 1 h, and the
        // last 61 s is 1 min 1 s.
        return String.format(Locale.getDefault(), "%d天 %02d:%02d:%02d",
                seconds / 86400, seconds % 86400 / 3600, seconds % 3600 / 60, seconds % 60);
    }
}
