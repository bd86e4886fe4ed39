package com.midenix.pelrorel.one.detail;

import com.flyup.model.response.BaseResponse;
import com.midenix.pelrorel.model.bean.UserView;

/**
 * Reply of the user info request: the user's profile.
 */
public class OneUserInfoResponse extends BaseResponse {
    public UserView userView;
}
