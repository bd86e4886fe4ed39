package com.midenix.pelrorel.util;

import java.util.Locale;

/**
 * Picture file checks.
 */
public class PhotoUtils {
    private static final String[] PHOTO_SUFFIXES = {".jpg", ".jpeg", ".png", ".gif", ".bmp", ".webp"};

    /** Whether the file name (or path) ends in a picture suffix. */
    public static boolean isPhotoPath(String path) {
        if (path == null) {
            return false;
        }
        String lower = path.toLowerCase(Locale.US);
        for (String suffix : PHOTO_SUFFIXES) {
            if (lower.endsWith(suffix)) {
                return true;
            }
        }
        return false;
    }
}
