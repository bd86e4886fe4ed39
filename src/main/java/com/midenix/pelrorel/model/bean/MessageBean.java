package com.midenix.pelrorel.model.bean;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;
import com.midenix.pelrorel.config.data.SettingManager;
import com.midenix.pelrorel.config.model.ConfigMessage_MessageType;

import java.util.UUID;

/**
 * One chat message, a row of message_new.
 */
public class MessageBean {
    private String msgId;
    /** Made on the device; stands in for msgId until the server gives one. */
    private String clientMsgId = UUID.randomUUID().toString();
    private String typeId;
    private String sendId;
    private String receiveId;
    private String content;
    private long sendTime;
    private long readTimeAt;
    private String nickName;
    private String avatar;
    private int msgStatus;
    private boolean isCreateByMyself;
    private int sendState = 1;     // 0 only while a message of mine is being sent
    private int isShow = 1;
    private int sex;
    private String ext;
    private int otherReadState;

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getClientMsgId() {
        return clientMsgId;
    }

    public void setClientMsgId(String clientMsgId) {
        this.clientMsgId = clientMsgId;
    }

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public String getSendId() {
        return sendId;
    }

    public void setSendId(String sendId) {
        this.sendId = sendId;
    }

    public String getReceiveId() {
        return receiveId;
    }

    public void setReceiveId(String receiveId) {
        this.receiveId = receiveId;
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

    /**
     * Gives the local clock time of a send; it stands until the server's time is set with
     * setSendTime, so a send time already given is kept.
     */
    public void syncSendTime(long localTime) {
        if (sendTime <= 0) {
            sendTime = localTime;
        }
    }

    public long getReadTimeAt() {
        return readTimeAt;
    }

    public void setReadTimeAt(long readTimeAt) {
        this.readTimeAt = readTimeAt;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getMsgStatus() {
        return msgStatus;
    }

    public void setMsgStatus(int msgStatus) {
        this.msgStatus = msgStatus;
    }

    public boolean getIsCreateByMyself() {
        return isCreateByMyself;
    }

    public void setIsCreateByMyself(boolean createByMyself) {
        isCreateByMyself = createByMyself;
    }

    public int getSendState() {
        return sendState;
    }

    public void setSendState(int sendState) {
        this.sendState = sendState;
    }

    public int getIsShow() {
        return isShow;
    }

    public void setIsShow(int isShow) {
        this.isShow = isShow;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public int getOtherReadState() {
        return otherReadState;
    }

    public void setOtherReadState(int otherReadState) {
        this.otherReadState = otherReadState;
    }

    /** The ext JSON parsed, or null when there is none or it is not an object. */
    @JSONField(serialize = false)
    public MessageExt getExtObject() {
        if (ext == null || ext.trim().isEmpty()) {
            return null;
        }
        try {
            return JSON.parseObject(ext, MessageExt.class);
        } catch (Exception e) {
            return null;
        }
    }

    /** The configured type of typeId; an empty type (no typeId) when the type is not configured. */
    @JSONField(serialize = false)
    public ConfigMessage_MessageType getMessageType() {
        return SettingManager.getInstance().getMessageType(typeId);
    }
}
