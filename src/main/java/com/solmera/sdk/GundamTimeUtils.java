package com.solmera.sdk;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class GundamTimeUtils {
    private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

    public static String getNowTime() {
        return new SimpleDateFormat(PATTERN, Locale.US).format(new Date());
    }

    /** Milliseconds of a time written by getNowTime; 0 when the text is not such a time. */
    public static long dateToStamp(String time) {
        try {
            return new SimpleDateFormat(PATTERN, Locale.US).parse(time).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }
}
