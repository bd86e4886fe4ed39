/*
 * Stand-in for the flyup framework's StringUtils: null-safe string checks.
 */
package com.flyup.common.utils;

public class StringUtils {

    /** True for null or "". */
    public static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }
}
