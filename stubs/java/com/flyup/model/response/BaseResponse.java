/*
 * Stand-in for the flyup framework's BaseResponse (outside code that can't be had): the common
 * part of every server reply, filled by fastjson in APIClient.
 */
package com.flyup.model.response;

public class BaseResponse {
    /** 1 when the server did what was asked; 0 or a negative code otherwise. */
    private int status;
    private int errorCode;
    private String errorMsg;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public boolean isSuccessful() {
        return status == 1 && errorCode == 0;
    }
}
