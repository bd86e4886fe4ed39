package com.midenix.pelrorel.one.payment;

import com.flyup.model.response.BaseResponse;

import java.util.List;

/**
 * The reply of "/v1/queryAllProduct.dx": the packages of the asked type.
 */
public class OnePaymentResponse extends BaseResponse {
    public List<OnePayProduct> proList;
}
