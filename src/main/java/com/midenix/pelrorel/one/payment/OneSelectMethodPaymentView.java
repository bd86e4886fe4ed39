package com.midenix.pelrorel.one.payment;

import com.midenix.pelrorel.basemvp.IBaseView;

/**
 * The payment method screen as its presenter sees it: the order results.
 */
public interface OneSelectMethodPaymentView extends IBaseView {

    void YdPay(String url);

    void getAliPayOrderSuccess(String sign);

    void getWeChatOrderSuccess(String order);

    void getAliPayOrderFail();

    void getWechatOrderFail();
}
