package com.midenix.pelrorel.one.payment;

import com.midenix.pelrorel.basemvp.IBaseView;

/**
 * The VIP package screen as its presenter sees it: the product list and the order results.
 */
public interface OnePaymentView extends IBaseView {

    void setProList(OnePaymentResponse response);

    void YdPay(String url);

    void getAliPayOrderSuccess(String sign);

    void getWeChatOrderSuccess(String order);

    void getAliPayOrderFail();

    void getWechatOrderFail();
}
