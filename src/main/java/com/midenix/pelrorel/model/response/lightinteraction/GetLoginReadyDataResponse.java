package com.midenix.pelrorel.model.response.lightinteraction;

import com.flyup.model.response.BaseResponse;

/**
 * The server's login-ready data; LightTouchBean is one online user's light interaction
 * (MyApplication.onLineUsersLightTouchBeans).
 */
public class GetLoginReadyDataResponse extends BaseResponse {

    public static class LightTouchBean {
    }
}
