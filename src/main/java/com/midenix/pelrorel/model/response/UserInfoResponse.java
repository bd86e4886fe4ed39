package com.midenix.pelrorel.model.response;

import com.flyup.model.response.BaseResponse;
import com.midenix.pelrorel.model.bean.UserView;

/**
 * The signed-in user's profile as the server has it.
 */
public class UserInfoResponse extends BaseResponse {
    private UserView userView;

    public UserView getUserView() {
        return userView;
    }

    public void setUserView(UserView userView) {
        this.userView = userView;
    }
}
