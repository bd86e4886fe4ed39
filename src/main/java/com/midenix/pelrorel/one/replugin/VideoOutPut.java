/*
 * Parcelable holder for a recorded video's result: its paths, size, duration, topic, filter and
 * music flags, and thumbnails. writeToParcel and the Parcel constructor must handle the fields in
 * exactly the same order: id, path, step, topicId, topicName, imgPath, height, width, time,
 * requestTag, craftWork, hasFilter, hasMusic, thumbList. Reordering either side alone would shift
 * every later value. The static CREATOR is what Android uses to rebuild instances, through the
 * Parcel constructor.
 */
package com.midenix.pelrorel.one.replugin;

import android.os.Parcel;
import android.os.Parcelable;

public class VideoOutPut implements Parcelable {

    private int id;// 草稿箱id
    private String path;// 本地视频路径
    private int step;// 创作步骤
    private String topicId;// 话题id
    private String topicName;// 话题名称
    private String imgPath;// 截图本地路径
    private String requestTag;
    private String craftWork;
    /**
     * Int flags that stay 0 unless a setter is called.
     */
    private int hasFilter = 0;
    private int hasMusic = 0;
    private int height;
    private int width;
    private long time;
    private String[] thumbList;// 本地缩略图

    public String[] getThumbList() {
        return thumbList;
    }

    public void setThumbList(String[] thumbList) {
        this.thumbList = thumbList;
    }

    public int getHasMusic() {
        return hasMusic;
    }

    public void setHasMusic(int hasMusic) {
        this.hasMusic = hasMusic;
    }

    public int getHasFilter() {
        return hasFilter;
    }

    public void setHasFilter(int hasFilter) {
        this.hasFilter = hasFilter;
    }

    public String getCraftWork() {
        return craftWork;
    }

    public void setCraftWork(String craftWork) {
        this.craftWork = craftWork;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public long getTime() {
        return time;
    }

    /**
     * Takes a boxed Long that is unboxed on assignment, so passing null throws
     * NullPointerException.
     */
    public void setTime(Long time) {
        this.time = time;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getImgPath() {
        return imgPath;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public String getTopicId() {
        return topicId;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    public String getTopicName() {
        return topicName;
    }

    public void setTopicName(String topicName) {
        this.topicName = topicName;
    }

    public String getRequestTag() {
        return requestTag;
    }

    public void setRequestTag(String requestTag) {
        this.requestTag = requestTag;
    }

    @Override
    public String toString() {
        // thumbList is not included in this string.
        return "VideoOutPut{" +
                "id=" + id +
                ", path='" + path + '\'' +
                ", step=" + step +
                ", topicId='" + topicId + '\'' +
                ", topicName='" + topicName + '\'' +
                ", imgPath='" + imgPath + '\'' +
                ", requestTag='" + requestTag + '\'' +
                ", craftWork='" + craftWork + '\'' +
                ", hasFilter=" + hasFilter +
                ", hasMusic=" + hasMusic +
                ", height=" + height +
                ", width=" + width +
                ", time=" + time +
                '}';
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the contract that VideoOutPut(Parcel) reads back. Add or move
        // fields in both places together.
        dest.writeInt(this.id);
        dest.writeString(this.path);
        dest.writeInt(this.step);
        dest.writeString(this.topicId);
        dest.writeString(this.topicName);
        dest.writeString(this.imgPath);
        dest.writeInt(this.height);
        dest.writeInt(this.width);
        dest.writeLong(this.time);
        dest.writeString(this.requestTag);
        dest.writeString(this.craftWork);
        dest.writeInt(this.hasFilter);
        dest.writeInt(this.hasMusic);
        // writeStringArray records a null array so that createStringArray reads it back as null.
        dest.writeStringArray(this.thumbList);
    }

    /**
     * Used by PluginUtil.createVideoOutput, which then fills the object through its setters.
     */
    public VideoOutPut() {
    }

    /**
     * Reads the fields in the same order as writeToParcel; createStringArray gives null if the
     * array was written as null.
     */
    protected VideoOutPut(Parcel in) {
        this.id = in.readInt();
        this.path = in.readString();
        this.step = in.readInt();
        this.topicId = in.readString();
        this.topicName = in.readString();
        this.imgPath = in.readString();
        this.height = in.readInt();
        this.width = in.readInt();
        this.time = in.readLong();
        this.requestTag = in.readString();
        this.craftWork = in.readString();
        this.hasFilter = in.readInt();
        this.hasMusic = in.readInt();
        this.thumbList = in.createStringArray();
    }

    /**
     * Android looks up this static field to rebuild VideoOutPut objects from a Parcel and to
     * allocate typed arrays of them.
     */
    public static final Creator<VideoOutPut> CREATOR = new Creator<VideoOutPut>() {
        @Override
        public VideoOutPut createFromParcel(Parcel source) {
            return new VideoOutPut(source);
        }

        @Override
        public VideoOutPut[] newArray(int size) {
            return new VideoOutPut[size];
        }
    };
}
