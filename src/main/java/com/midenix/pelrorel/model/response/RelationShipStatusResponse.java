/*
 * Holds two independent int flags from one reply, each 0 when the reply leaves it out. A user may
 * therefore be blocked, reported, both or neither.
 */
package com.midenix.pelrorel.model.response;

import com.flyup.model.response.BaseResponse;

/**
 * Relationship of the signed-in user to another user: 1 = blocked / already reported.
 */
public class RelationShipStatusResponse extends BaseResponse {
    private int isBlackList;
    private int isReport;

    public int getIsBlackList() {
        return isBlackList;
    }

    public void setIsBlackList(int isBlackList) {
        this.isBlackList = isBlackList;
    }

    public int getIsReport() {
        return isReport;
    }

    public void setIsReport(int isReport) {
        this.isReport = isReport;
    }
}
