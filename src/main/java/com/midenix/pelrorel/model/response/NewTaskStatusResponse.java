package com.midenix.pelrorel.model.response;

import com.flyup.model.response.BaseResponse;

/**
 * "/confidante/getNoviceTaskStatus.dx": each novice task is 1 when done, 0 when not.
 */
public class NewTaskStatusResponse extends BaseResponse {
    /** 个人资料已完善 (nickname, age, height, weight, occupation, education, emotion, self-intro) */
    private int isDataComplete;
    /** 约会: someone I wrote to has written back */
    private int hasDate;
    /** 动态: I have at least one photo in my album */
    private int hasDynamic;
    /** 招呼: I have greeted someone */
    private int hasHi;
    /** 回复: I have answered someone who wrote to me */
    private int hasAutoReply;
    /** all of the above */
    private int allFinish;

    public int getIsDataComplete() {
        return isDataComplete;
    }

    public void setIsDataComplete(int isDataComplete) {
        this.isDataComplete = isDataComplete;
    }

    public int getHasDate() {
        return hasDate;
    }

    public void setHasDate(int hasDate) {
        this.hasDate = hasDate;
    }

    public int getHasDynamic() {
        return hasDynamic;
    }

    public void setHasDynamic(int hasDynamic) {
        this.hasDynamic = hasDynamic;
    }

    public int getHasHi() {
        return hasHi;
    }

    public void setHasHi(int hasHi) {
        this.hasHi = hasHi;
    }

    public int getHasAutoReply() {
        return hasAutoReply;
    }

    public void setHasAutoReply(int hasAutoReply) {
        this.hasAutoReply = hasAutoReply;
    }

    public int getAllFinish() {
        return allFinish;
    }

    public void setAllFinish(int allFinish) {
        this.allFinish = allFinish;
    }
}
