/*
 * Turns a product id into a payment order request for one of three channels and routes the server
 * reply back to the view. Each request method sends the product id through the shared
 * NetworkDataApi instance, with this presenter as the callback. onSuccess picks a branch by
 * request path: a non-empty order string, sign or QR code string goes to the matching success
 * callback, and anything else goes to a failure callback. The base presenter's onSuccess runs
 * first, and when it reports the response as handled, none of these branches run.
 */
package com.midenix.pelrorel.one.payment;

import com.flyup.model.response.BaseResponse;
import com.flyup.net.HttpException;
import com.midenix.pelrorel.basemvp.MvpBasePresenter;
import com.midenix.pelrorel.net.NetworkDataApi;
import com.midenix.pelrorel.util.StringUtil;

import java.util.HashMap;

public class OneSelectMethodPaymentPresenter extends MvpBasePresenter<OneSelectMethodPaymentView> {

    /**
     * 微信支付
     */
    public void wechatPay(long productId) {
        // The product id travels under the key pId, and the Alipay request builds the same
        // one-entry map.
        HashMap<String, Object> information = new HashMap<>();
        information.put("pId", productId);
        NetworkDataApi.getInstance().wechatOrder(information, this);
    }

    /**
     * 支付宝支付
     */
    public void getAliOrder(long productId) {
        HashMap<String, Object> information = new HashMap<>();
        information.put("pId", productId);
        NetworkDataApi.getInstance().alipayOder(information, this);
    }

    public void YdPay(long productId) {
        // Unlike the other two requests, this one passes the id directly instead of in a parameter
        // map.
        NetworkDataApi.getInstance().YDOder(productId, this);
    }

    @Override
    public boolean onSuccess(String path, BaseResponse response) {
        boolean handled = super.onSuccess(path, response);
        if (!handled) {
            if (path.equals("/v1/wxUnifyOrder.dx")) {
                if (response instanceof OneWechatOrderResponse) {
                    OneWechatOrderResponse orderBean = (OneWechatOrderResponse) response;
                    // An unsuccessful WeChat response, an empty order, or a response of another
                    // type falls through to getWechatOrderFail.
                    if (orderBean.isSuccessful()) {
                        String order = orderBean.order;
                        if (!StringUtil.isEmpty(order)) {
                            getView().getWeChatOrderSuccess(order);
                            return true;
                        }
                    }
                }
                getView().getWechatOrderFail();
            } else if (path.equals("/v1/alipayApp.dx")) {
                if (response instanceof OneAlipayOrderResponse) {
                    OneAlipayOrderResponse aliResponse = (OneAlipayOrderResponse) response;
                    String sign = aliResponse.sign;
                    if (!StringUtil.isEmpty(sign)) {
                        getView().getAliPayOrderSuccess(sign);
                        return true;
                    }
                }
                getView().getAliPayOrderFail();
            } else if (path.equals("/v1/wxH5YD.dx")) {
                if (response instanceof OneYDResponse) {
                    OneYDResponse ydResponse = (OneYDResponse) response;
                    String qrCodeStr = ydResponse.qrCodeStr;
                    if (!StringUtil.isEmpty(qrCodeStr)) {
                        getView().YdPay(qrCodeStr);
                        return true;
                    }
                }
                // A missing QR code string is reported through getAliPayOrderFail, the same
                // callback the Alipay branch uses.
                getView().getAliPayOrderFail();
            }
        }
        // True is returned on every path, including paths that match none of the three branches.
        return true;
    }

    @Override
    public boolean onFailure(String path, HttpException e) {
        if (path.equals("/v1/wxUnifyOrder.dx")) {
            getView().getWechatOrderFail();
        } else if (path.equals("/v1/alipayApp.dx")) {
            getView().getAliPayOrderFail();
        }
        // Only the WeChat and Alipay paths notify the view here, and the base class decides the
        // return value.
        return super.onFailure(path, e);
    }
}
