package com.midenix.pelrorel.util;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.MediaStore;

import com.flyup.ui.ModelApplication;
import com.midenix.pelrorel.model.bean.BaseVideoBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds the device's videos in the media store.
 */
public class MediaFileUtil {
    private static final String TAG = "MediaFileUtil";

    /**
     * The videos on external storage, newest first, that still exist as files. Empty when the
     * media store cannot be read (e.g. without the storage permission). Runs a query: call it off
     * the main thread.
     */
    public static List<BaseVideoBean> getVideo() {
        List<BaseVideoBean> videos = new ArrayList<>();
        ContentResolver resolver = ModelApplication.getApplication().getContentResolver();
        String[] projection = {MediaStore.Video.Media.DATA, MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.DURATION, MediaStore.Video.Media.SIZE};
        Cursor cursor = null;
        try {
            cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null,
                    MediaStore.Video.Media.DATE_ADDED + " DESC");
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (path == null || !new File(path).exists()) {
                    continue;
                }
                BaseVideoBean bean = new BaseVideoBean();
                bean.setPath(path);
                bean.setName(cursor.getString(1));
                bean.setDuration(cursor.getLong(2));
                bean.setSize(cursor.getLong(3));
                videos.add(bean);
            }
        } catch (RuntimeException e) {
            LogUtil.e(TAG, "cannot read videos: " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return videos;
    }
}
