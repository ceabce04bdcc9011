/*
 * Null-tolerant string checks: null counts as empty, and two nulls are equal.
 */
package com.ss.union.gamecommon.util;

public class StringUtils {
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean equal(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
