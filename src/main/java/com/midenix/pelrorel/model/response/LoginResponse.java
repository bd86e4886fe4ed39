package com.midenix.pelrorel.model.response;

import com.flyup.model.response.BaseResponse;
import com.midenix.pelrorel.model.bean.UserView;

/**
 * The server's answer to login and register: the signed-in user's id, the token for later
 * requests and the profile.
 */
public class LoginResponse extends BaseResponse {
    private String userId;
    private String token;
    private UserView userView;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public UserView getUserView() {
        return userView;
    }

    public void setUserView(UserView userView) {
        this.userView = userView;
    }
}
