/*
 * Turns the payment screens' requests into NetworkDataApi calls and routes the replies back to the
 * view. Each request builds a parameter map and passes this presenter as the callback, and
 * onSuccess and onFailure pick a view method from the request path and the response type.
 */
package com.midenix.pelrorel.one.payment;

import com.flyup.model.response.BaseResponse;
import com.flyup.net.HttpException;
import com.midenix.pelrorel.basemvp.MvpBasePresenter;
import com.midenix.pelrorel.net.NetworkDataApi;
import com.midenix.pelrorel.util.StringUtil;

import java.util.HashMap;

public class OnePaymentPresenter extends MvpBasePresenter<OnePaymentView> {
  //查找所有的产品
  public void queryAllProduct(int type) {
    // The payment screen passes 1 as the type.
    HashMap<String, Object> map = new HashMap<>();
    map.put("type", type);
    NetworkDataApi.getInstance().queryAllProducts(map, this);
  }

  //微信
  public void wechatPay(long pId) {
    HashMap<String, Object> map = new HashMap<>();
    map.put("pId", pId);
    NetworkDataApi.getInstance().wechatOrder(map, this);
  }

  //ali
  public void getAliOrder(long pId) {
    HashMap<String, Object> map = new HashMap<>();
    map.put("pId", pId);
    NetworkDataApi.getInstance().alipayOder(map, this);
  }

  public void YdPay(long pId) {
    NetworkDataApi.getInstance().YDOder(pId, this);
  }

  /**
   * When a known path carries a usable response, the result goes to the view and true is returned
   * at once. When the type is wrong, the WeChat reply is unsuccessful or the string is empty, the
   * failure method is called instead and control falls through to the superclass, as it does for
   * unknown paths. The product list path with another response type goes straight to the
   * superclass.
   */
  @Override
  public boolean onSuccess(final String path, BaseResponse response) {
    if (response instanceof OnePaymentResponse && path.equals("/v1/queryAllProduct.dx")) {
      getView().setProList((OnePaymentResponse) response);

    } else if (path.equals("/v1/wxUnifyOrder.dx")) {
      if (response instanceof OneWechatOrderResponse) {
        OneWechatOrderResponse wechatOrderResponse = (OneWechatOrderResponse) response;
        // A successful response with an empty order string falls through to getWechatOrderFail.
        if (wechatOrderResponse.isSuccessful()) {
          String order = wechatOrderResponse.order;
          if (!StringUtil.isEmpty(order)) {
            getView().getWeChatOrderSuccess(order);
            return true;
          }
        }
      }
      // Reached when the response has another type, is not successful, or carries an empty order.
      getView().getWechatOrderFail();
    } else if (path.equals("/v1/alipayApp.dx")) {
      if (response instanceof OneAlipayOrderResponse) {
        OneAlipayOrderResponse aliResponse = (OneAlipayOrderResponse) response;
        if (!StringUtil.isEmpty(aliResponse.sign)) {
          getView().getAliPayOrderSuccess(aliResponse.sign);
          return true;
        }
      }
      getView().getAliPayOrderFail();
    } else if (path.equals("/v1/wxH5YD.dx")) {
      if (response instanceof OneYDResponse) {
        OneYDResponse ydResponse = (OneYDResponse) response;
        if (!StringUtil.isEmpty(ydResponse.qrCodeStr)) {
          getView().YdPay(ydResponse.qrCodeStr);
          return true;
        }
      }
      getView().getAliPayOrderFail();
    }
    return super.onSuccess(path, response);
  }

  /**
   * Only the WeChat and Alipay order paths report failure to the view; every other path only
   * reaches the superclass.
   */
  @Override
  public boolean onFailure(String path, HttpException e) {
    if (path.equals("/v1/wxUnifyOrder.dx")) {
      getView().getWechatOrderFail();
    } else if (path.equals("/v1/alipayApp.dx")) {
      getView().getAliPayOrderFail();
    }
    return super.onFailure(path, e);
  }
}
