package com.dalvolin.utils;

/**
 * Logs through com.ralvinex.utils.Logger, so it follows the same debug switch.
 */
public class Logger {

    public static void d(String msg) {
        com.ralvinex.utils.Logger.d(msg);
    }

    public static void e(String tag, String msg) {
        com.ralvinex.utils.Logger.e(tag, msg);
    }
}
