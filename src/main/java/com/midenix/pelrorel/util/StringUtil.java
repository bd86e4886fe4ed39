package com.midenix.pelrorel.util;

/**
 * String checks.
 */
public class StringUtil {

    /** True for null, "" or only blanks. */
    public static boolean isEmpty(String str) {
        return str == null || str.trim().length() == 0;
    }
}
