package com.midenix.pelrorel.one.myspace.uploadimg;

import com.flyup.model.response.BaseResponse;

/**
 * The server's reply to an avatar upload: the URL of the new avatar.
 */
public class OneUploadIconResponse extends BaseResponse {
    private String userIcon;

    public String getUserIcon() {
        return userIcon;
    }

    public void setUserIcon(String userIcon) {
        this.userIcon = userIcon;
    }
}
