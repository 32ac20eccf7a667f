/*
 * Passes isEmpty through to com.ralvinex.utils.StringUtils.
 */
package com.dalvolin.utils;

public class StringUtils {

    public static boolean isEmpty(String str) {
        return com.ralvinex.utils.StringUtils.isEmpty(str);
    }
}
