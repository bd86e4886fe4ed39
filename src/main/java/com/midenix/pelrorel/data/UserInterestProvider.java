package com.midenix.pelrorel.data;

import com.flyup.net.DefaultCallBack;
import com.midenix.pelrorel.model.request.UpdateUserInfoRequest;
import com.midenix.pelrorel.net.NetworkDataApi;

/**
 * Saves the signed-in user's profile fields (occupation, education, emotion, height, weight) on
 * the server.
 */
public class UserInterestProvider {

    /** Posts the request's fields to "/space/updateUserInfo.dx"; the reply is parsed into responseClass. */
    public static void updateUser(UpdateUserInfoRequest request, Class<?> responseClass, DefaultCallBack callBack) {
        NetworkDataApi.getInstance().updateUserInfo(request, responseClass, callBack);
    }
}
