package com.ralvinex.utils;

public class NumberUtils {

    /**
     * A string that is not an integer reads as 0.
     */
    public static int toInt(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
