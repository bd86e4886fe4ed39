/*
 * Holds the recommended users returned in the server's reply, with the base response fields.
 */
package com.midenix.pelrorel.one.recommend;

import com.flyup.model.response.BaseResponse;
import com.midenix.pelrorel.one.city.OneUser;

import java.util.List;

/**
 * Reply of "/v1/getRecommendUsers.dx".
 */
public class OneGetRecommendUsers extends BaseResponse {
    public List<OneUser> userList;
}
