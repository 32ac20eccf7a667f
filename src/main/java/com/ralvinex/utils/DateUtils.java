/*
 * Formats Unix timestamps as text using a SimpleDateFormat pattern. Input is treated as seconds
 * because timestampInSeconds is fixed to true. The string variant returns an empty string when
 * parsing or formatting fails.
 */
package com.ralvinex.utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {
    private static boolean timestampInSeconds = true;

    public static String formatTimestamp(long timestamp, String pattern) {
        if (timestampInSeconds) {
            // Converts seconds to milliseconds, so 90 becomes 90000.
            timestamp *= 1000;
        }
        return formatDate(timestamp, new SimpleDateFormat(pattern));
    }

    public static String formatDate(long milliseconds, DateFormat format) {
        return format.format(new Date(milliseconds));
    }

    public static String formatTimestampString(String timestamp, String pattern) {
        try {
            long time = Long.parseLong(timestamp);
            return formatTimestamp(time, pattern);
        } catch (Exception e) {
            return "";
        }
    }
}
