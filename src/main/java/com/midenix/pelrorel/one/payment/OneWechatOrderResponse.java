package com.midenix.pelrorel.one.payment;

import com.flyup.model.response.BaseResponse;

/**
 * The reply of "/v1/wxUnifyOrder.dx": the order as the JSON of the app-pay fields, or the URL of
 * an H5 payment page.
 */
public class OneWechatOrderResponse extends BaseResponse {
    public String order;
}
