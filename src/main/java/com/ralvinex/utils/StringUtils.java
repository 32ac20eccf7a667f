/*
 * Null-safe string checks: emptiness and an 11-digit phone pattern.
 */
package com.ralvinex.utils;

import java.util.regex.Pattern;

public class StringUtils {
    /**
     * Anchored at both ends, so only "1" plus exactly ten digits; prefixes or spaces fail.
     */
    private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * A mainland mobile number: 11 digits starting with 1.
     */
    public static boolean isPhoneNumberValid(String phone) {
        return phone != null && PHONE.matcher(phone).matches();
    }
}
