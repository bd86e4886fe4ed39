package com.midenix.pelrorel.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Time arithmetic and display.
 */
public class TimeUtil {
    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;

    /** The time (ms since epoch) the given number of hours before now. */
    public static long timeBeforInHours(int hours) {
        return System.currentTimeMillis() - hours * HOUR;
    }

    /**
     * A rough date for a time in ms: "刚刚" within a minute, "N分钟前" within an hour, "N小时前" within
     * a day, "MM-dd" earlier this year, "yyyy-MM-dd" before that.
     */
    public static String getRoughDate(long time) {
        long now = System.currentTimeMillis();
        long diff = now - time;
        if (diff >= 0 && diff < MINUTE) {
            return "刚刚";
        }
        if (diff >= 0 && diff < HOUR) {
            return diff / MINUTE + "分钟前";
        }
        if (diff >= 0 && diff < 24 * HOUR) {
            return diff / HOUR + "小时前";
        }
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        Calendar current = Calendar.getInstance();
        current.setTimeInMillis(now);
        String pattern = then.get(Calendar.YEAR) == current.get(Calendar.YEAR) ? "MM-dd" : "yyyy-MM-dd";
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }
}
