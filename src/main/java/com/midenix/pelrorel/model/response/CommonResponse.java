package com.midenix.pelrorel.model.response;

import com.flyup.model.response.BaseResponse;

/**
 * A server reply that carries nothing beyond status, errorCode and errorMsg.
 */
public class CommonResponse extends BaseResponse {
}
