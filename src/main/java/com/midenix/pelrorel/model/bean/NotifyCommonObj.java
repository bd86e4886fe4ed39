/*
 * Carries one notice as a mutable holder with getters and setters and no logic of its own. Ids and
 * the kind (msgId, idtype, sendId, toUserId) are text, while groupType and isRead are ints and
 * sendTime is a long. lifeTime is also text, so any expiry check has to parse it first and treat
 * "0" as no expiry.
 */
package com.midenix.pelrorel.model.bean;

/**
 * One notice, a row of the notify table.
 */
public class NotifyCommonObj {
    private String msgId;
    /** The kind of notice: "1" like, "2" look. */
    private String idtype;
    private String title;
    private String content;
    private int groupType;
    private String sendId;
    private String sendUserIcon;
    private String sendUserNickName;
    private String toUserId;
    /**
     * No range is enforced: any int can be set and is returned unchanged.
     */
    private int isRead;
    private long sendTime;
    /** "0" for none, else the expiry time in epoch milliseconds. */
    private String lifeTime;
    /**
     * Extra data kept as unparsed text; this class never interprets it.
     */
    private String ext;

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getIdtype() {
        return idtype;
    }

    public void setIdtype(String idtype) {
        this.idtype = idtype;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getGroupType() {
        return groupType;
    }

    public void setGroupType(int groupType) {
        this.groupType = groupType;
    }

    public String getSendId() {
        return sendId;
    }

    public void setSendId(String sendId) {
        this.sendId = sendId;
    }

    public String getSendUserIcon() {
        return sendUserIcon;
    }

    public void setSendUserIcon(String sendUserIcon) {
        this.sendUserIcon = sendUserIcon;
    }

    public String getSendUserNickName() {
        return sendUserNickName;
    }

    public void setSendUserNickName(String sendUserNickName) {
        this.sendUserNickName = sendUserNickName;
    }

    public String getToUserId() {
        return toUserId;
    }

    public void setToUserId(String toUserId) {
        this.toUserId = toUserId;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public long getSendTime() {
        return sendTime;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }

    public String getLifeTime() {
        return lifeTime;
    }

    /**
     * Stores the text as given, with no check. A value that is neither "0" nor a number of
     * milliseconds reaches readers of getLifeTime unchanged.
     */
    public void setLifeTime(String lifeTime) {
        this.lifeTime = lifeTime;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }
}
