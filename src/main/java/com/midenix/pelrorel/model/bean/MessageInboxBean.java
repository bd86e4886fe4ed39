/*
 * Holds one inbox conversation in plain fields with getters and setters, and lets it cross Android
 * component boundaries as a Parcelable. writeToParcel writes the eleven fields in a fixed order:
 * five strings, then two longs, then four ints. The Parcel constructor reads them back in exactly
 * that order, so the two methods must change together. CREATOR is the static entry point Android
 * uses to rebuild an instance from a Parcel.
 */
package com.midenix.pelrorel.model.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One conversation of the inbox, a row of contacts_new: the partner and the newest message.
 */
public class MessageInboxBean implements Parcelable {
    private String userId;
    private String nickName;
    private String receiveIcon;
    private String content;
    private String typeId;
    private long sendTime;
    private long lastReadedTime;
    private int ureadCount;
    /** 0 a chat; 1 a row that opens nothing; 2 the fans box. */
    private int conversationType;
    /**
     * Starts at 1 only for beans made with the no-argument constructor. A bean rebuilt from a
     * Parcel takes whatever value was written.
     */
    private int isShow = 1;
    private int online;

    /**
     * Leaves strings null and numbers 0, except isShow, for code that fills the bean through
     * setters.
     */
    public MessageInboxBean() {
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getReceiveIcon() {
        return receiveIcon;
    }

    public void setReceiveIcon(String receiveIcon) {
        this.receiveIcon = receiveIcon;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public long getSendTime() {
        return sendTime;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }

    public long getLastReadedTime() {
        return lastReadedTime;
    }

    public void setLastReadedTime(long lastReadedTime) {
        this.lastReadedTime = lastReadedTime;
    }

    public int getUreadCount() {
        return ureadCount;
    }

    public void setUreadCount(int ureadCount) {
        this.ureadCount = ureadCount;
    }

    public int getConversationType() {
        return conversationType;
    }

    public void setConversationType(int conversationType) {
        this.conversationType = conversationType;
    }

    public int getIsShow() {
        return isShow;
    }

    public void setIsShow(int isShow) {
        this.isShow = isShow;
    }

    public int getOnline() {
        return online;
    }

    public void setOnline(int online) {
        this.online = online;
    }

    /**
     * Reads in the same order writeToParcel writes. Parcel reads are positional, so moving one
     * read or changing its type would assign later values to the wrong fields.
     */
    protected MessageInboxBean(Parcel in) {
        userId = in.readString();
        nickName = in.readString();
        receiveIcon = in.readString();
        content = in.readString();
        typeId = in.readString();
        sendTime = in.readLong();
        lastReadedTime = in.readLong();
        ureadCount = in.readInt();
        conversationType = in.readInt();
        isShow = in.readInt();
        online = in.readInt();
    }

    /**
     * This order is the contract the Parcel constructor depends on. A field added to the class
     * must go in at the same position in both methods, or it is lost when the bean is passed.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeString(nickName);
        dest.writeString(receiveIcon);
        dest.writeString(content);
        dest.writeString(typeId);
        dest.writeLong(sendTime);
        dest.writeLong(lastReadedTime);
        dest.writeInt(ureadCount);
        dest.writeInt(conversationType);
        dest.writeInt(isShow);
        dest.writeInt(online);
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this public static CREATOR field by name when unparcelling. newArray builds
     * the typed array used for parcelled arrays of beans.
     */
    public static final Creator<MessageInboxBean> CREATOR = new Creator<MessageInboxBean>() {
        @Override
        public MessageInboxBean createFromParcel(Parcel in) {
            return new MessageInboxBean(in);
        }

        @Override
        public MessageInboxBean[] newArray(int size) {
            return new MessageInboxBean[size];
        }
    };
}
