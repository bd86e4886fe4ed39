package com.midenix.pelrorel.model.response;

import com.flyup.model.response.BaseResponse;
import com.midenix.pelrorel.model.bean.Relation;

/**
 * The server's answer to a sent message: its id and time on the server, the relation to the
 * partner after it, the red packet result of a red packet reply (1 got it, 0 missed) and, for a
 * picture or voice, the URL the file is served at.
 */
public class SendMsgResponse extends BaseResponse {
    private String msgId;
    private long sentTime;
    private int redStatus;
    private Relation relation;
    private String url;

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public long getSentTime() {
        return sentTime;
    }

    public void setSentTime(long sentTime) {
        this.sentTime = sentTime;
    }

    public int getRedStatus() {
        return redStatus;
    }

    public void setRedStatus(int redStatus) {
        this.redStatus = redStatus;
    }

    public Relation getRelation() {
        return relation;
    }

    public void setRelation(Relation relation) {
        this.relation = relation;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
