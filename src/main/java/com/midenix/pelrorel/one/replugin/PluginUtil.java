/*
 * Builds a VideoOutPut from a result Intent's extras. Missing int and long extras become 0, and
 * missing string or array extras become null.
 */
package com.midenix.pelrorel.one.replugin;

import android.content.Intent;

public class PluginUtil {

    public static final String KEY_VIDEO = "video_info";
    public static final String ACTION_VIDEO = "com.midenix.video.info";

    public static VideoOutPut createVideoOutput(Intent data) {
        VideoOutPut videoOutPut = new VideoOutPut();
        videoOutPut.setHeight(data.getIntExtra("video_height", 0));
        videoOutPut.setWidth(data.getIntExtra("video_width", 0));
        // getLongExtra returns a primitive that is boxed for setTime(Long) and unboxed again
        // inside it.
        videoOutPut.setTime(data.getLongExtra("video_time", 0));
        videoOutPut.setPath(data.getStringExtra("video_path"));
        videoOutPut.setImgPath(data.getStringExtra("video_img_path"));
        videoOutPut.setThumbList(data.getStringArrayExtra("video_list"));
        return videoOutPut;
    }

}
