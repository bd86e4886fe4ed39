/*
 * Carries the message a greeting produced: the server's id, type, ext text and send time, plus the
 * receiver's display data. The class only holds these values; it parses neither ext nor typeId.
 */
package com.midenix.pelrorel.model.response;

import com.flyup.model.response.BaseResponse;

/**
 * Reply of a greeting: the stored message as the server keeps it.
 */
public class SayHiResponse extends BaseResponse {
    private String msgId;
    private String content;
    private String typeId;
    /**
     * Kept as unparsed text; nothing here reads it.
     */
    private String ext;
    /**
     * Spelled sentTime, unlike sendTime in MessageInboxBean and NotifyCommonObj. Copying into
     * those beans has to map the name by hand.
     */
    private long sentTime;
    /** the greeted user's nickname and avatar, for the conversation row */
    private String receiverNickName;
    private String receiverIcon;

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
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

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public long getSentTime() {
        return sentTime;
    }

    public void setSentTime(long sentTime) {
        this.sentTime = sentTime;
    }

    public String getReceiverNickName() {
        return receiverNickName;
    }

    public void setReceiverNickName(String receiverNickName) {
        this.receiverNickName = receiverNickName;
    }

    public String getReceiverIcon() {
        return receiverIcon;
    }

    public void setReceiverIcon(String receiverIcon) {
        this.receiverIcon = receiverIcon;
    }
}
