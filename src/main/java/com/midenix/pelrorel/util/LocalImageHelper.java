package com.midenix.pelrorel.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Local pictures: init prepares the app's picture folder (external files "Pictures", shared
 * through the FileProvider) where camera shots and crops are written.
 */
public class LocalImageHelper {
    private static final String TAG = "LocalImageHelper";

    public static void init(Context context) {
        File dir = context.getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            LogUtil.e(TAG, "external storage is not available for pictures");
        } else if (!dir.isDirectory() && !dir.mkdirs()) {
            LogUtil.e(TAG, "cannot create " + dir);
        }
    }
}
