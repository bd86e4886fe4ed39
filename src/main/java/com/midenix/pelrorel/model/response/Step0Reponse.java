package com.midenix.pelrorel.model.response;

import com.flyup.model.response.BaseResponse;

import java.io.Serializable;

/**
 * The server's step 0 of registration: the nickname it suggests for a new user.
 */
public class Step0Reponse extends BaseResponse implements Serializable {
    private String nickName;

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }
}
