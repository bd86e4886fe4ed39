/*
 * A message delivered to the app as a chat message, a notice or a call, carried as plain fields.
 * It can be passed between components as a Parcelable. The Parcel constructor and writeToParcel
 * must handle the same fields in the same order, because a Parcel has no field names, only a
 * sequence of values.
 */
package com.midenix.pelrorel.model.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One IM push (a JSON line on the push socket, parsed by fastjson), also made locally from a
 * message: a chat message, a notice or a call.
 */
public class Chat implements Parcelable {
    private String typeId;
    private String msgId;
    /** The sender's user id. */
    private String from;
    /** The receiver's user id. */
    private String to;
    private String icon;
    private String nickname;
    /** A picture: the background of the call screen. */
    private String pic;
    private String content;
    private long sendTime;
    private String ext;
    /** Notices: their title and their expiry time ("0" = none). */
    private String title;
    private String lifeTime;

    /**
     * A public no-argument constructor lets JSON parsers such as fastjson create an instance
     * before filling it through the setters.
     */
    public Chat() {
    }

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getSendTime() {
        return sendTime;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLifeTime() {
        return lifeTime;
    }

    public void setLifeTime(String lifeTime) {
        this.lifeTime = lifeTime;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding, removing or reordering
     * a field on one side only shifts every later value, so sendTime would be read from the wrong
     * bytes.
     */
    protected Chat(Parcel in) {
        typeId = in.readString();
        msgId = in.readString();
        from = in.readString();
        to = in.readString();
        icon = in.readString();
        nickname = in.readString();
        pic = in.readString();
        content = in.readString();
        // The only long in the sequence. readLong must match writeLong at the same position, or
        // the String reads that follow go out of step.
        sendTime = in.readLong();
        ext = in.readString();
        title = in.readString();
        lifeTime = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(typeId);
        dest.writeString(msgId);
        dest.writeString(from);
        dest.writeString(to);
        dest.writeString(icon);
        dest.writeString(nickname);
        dest.writeString(pic);
        dest.writeString(content);
        dest.writeLong(sendTime);
        dest.writeString(ext);
        dest.writeString(title);
        dest.writeString(lifeTime);
    }

    @Override
    public int describeContents() {
        // Returns 0 because the object writes no file descriptors into the Parcel.
        return 0;
    }

    /**
     * Parcelable requires this static CREATOR field for the platform to rebuild a Chat from an
     * Intent or Bundle. newArray serves typed arrays of Chat.
     */
    public static final Creator<Chat> CREATOR = new Creator<Chat>() {
        @Override
        public Chat createFromParcel(Parcel in) {
            return new Chat(in);
        }

        @Override
        public Chat[] newArray(int size) {
            return new Chat[size];
        }
    };
}
