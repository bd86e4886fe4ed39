/*
 * Holds up to five quick replies as the separate fields msg1 to msg5 rather than a list. A caller
 * therefore has to read each slot through its own getter and check it.
 */
package com.midenix.pelrorel.model.response;

import com.flyup.model.response.BaseResponse;

/**
 * The signed-in user's five quick replies; a slot counts when its status is 1.
 */
public class GetQuickReplyResponse extends BaseResponse {
    /**
     * Any slot is null when the reply omits it, and each getter returns the field as it is.
     */
    private QuickReply msg1;
    private QuickReply msg2;
    private QuickReply msg3;
    private QuickReply msg4;
    private QuickReply msg5;

    public QuickReply getMsg1() {
        return msg1;
    }

    public void setMsg1(QuickReply msg1) {
        this.msg1 = msg1;
    }

    public QuickReply getMsg2() {
        return msg2;
    }

    public void setMsg2(QuickReply msg2) {
        this.msg2 = msg2;
    }

    public QuickReply getMsg3() {
        return msg3;
    }

    public void setMsg3(QuickReply msg3) {
        this.msg3 = msg3;
    }

    public QuickReply getMsg4() {
        return msg4;
    }

    public void setMsg4(QuickReply msg4) {
        this.msg4 = msg4;
    }

    public QuickReply getMsg5() {
        return msg5;
    }

    public void setMsg5(QuickReply msg5) {
        this.msg5 = msg5;
    }

    /**
     * One slot. status and content are set independently, so text in content alone does not show
     * the slot counts.
     */
    public static class QuickReply {
        private int status;
        private String content;

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }
    }
}
