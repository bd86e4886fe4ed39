package com.midenix.pelrorel.one.payment;

import com.flyup.model.response.BaseResponse;

/**
 * The reply of "/v1/alipayApp.dx": the signed order string for PayTask.payV2.
 */
public class OneAlipayOrderResponse extends BaseResponse {
    public String sign;
}
