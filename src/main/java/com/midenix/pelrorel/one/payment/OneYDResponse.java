package com.midenix.pelrorel.one.payment;

import com.flyup.model.response.BaseResponse;

/**
 * The reply of "/v1/wxH5YD.dx": the URL of the payment page.
 */
public class OneYDResponse extends BaseResponse {
    public String qrCodeStr;
}
