package com.midenix.pelrorel.model.bean;

/**
 * A video file on the device, as MediaFileUtil.getVideo() finds it in the media store.
 */
public class BaseVideoBean {
    /** Absolute file path. */
    private String path;
    private String name;
    /** Length in ms. */
    private long duration;
    /** Size in bytes. */
    private long size;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }
}
