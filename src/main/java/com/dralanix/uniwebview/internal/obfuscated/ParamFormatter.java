/*
 * Joins three strings and a boolean; for example ("a", "b", "c", true) gives "abctrue".
 */
package com.dralanix.uniwebview.internal.obfuscated;

public abstract class ParamFormatter {
    public static String join(
            String first, String second, String third, boolean flag, Tracer tracer) {
        StringBuilder sb = new StringBuilder(first);
        sb.append(second).append(third).append(flag);
        String result = sb.toString();
        // A null tracer throws NullPointerException here, after the string is built.
        tracer.getClass();
        return result;
    }
}
