package com.midenix.pelrorel.one.payment;

import com.flyup.model.response.BaseResponse;
import com.flyup.net.HttpException;
import com.midenix.pelrorel.basemvp.MvpBasePresenter;
import com.midenix.pelrorel.net.NetworkDataApi;
import com.midenix.pelrorel.util.StringUtil;

import java.util.HashMap;

public class OnePaymentPresenter extends MvpBasePresenter<OnePaymentView> {
  //查找所有的产品
  public void queryAllProduct(int i) {
    HashMap<String, Object> map = new HashMap<>();
    // The int argument is sent as the "type" parameter; the payment screen asks for type 1.
    map.put("type", i);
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

  @Override
  public boolean onSuccess(final String path, BaseResponse t) {
    // The product list reaches the view only when the response has the expected type. Otherwise
    // the call falls through to the base handler.
    if (t instanceof OnePaymentResponse && path.equals("/v1/queryAllProduct.dx")) {
      OnePaymentResponse wxResponse = (OnePaymentResponse) t;
      getView().setProList(wxResponse);

    } else if (path.equals("/v1/wxUnifyOrder.dx")) {
      if (t instanceof OneWechatOrderResponse) {
        OneWechatOrderResponse wechatOrderResponse = (OneWechatOrderResponse) t;
        // A successful response with an empty order string falls through to getWechatOrderFail.
        if (wechatOrderResponse.isSuccessful()) {
          String order_ = wechatOrderResponse.order;
          if (!StringUtil.isEmpty(order_)) {
            getView().getWeChatOrderSuccess(order_);
            return true;
          }
        }
      }
      getView().getWechatOrderFail();
    } else if (path.equals("/v1/alipayApp.dx")) {
      if (t instanceof OneAlipayOrderResponse) {
        OneAlipayOrderResponse aliResponse = (OneAlipayOrderResponse) t;
        if (!StringUtil.isEmpty(aliResponse.sign)) {
          getView().getAliPayOrderSuccess(aliResponse.sign);
          return true;
        }
      }
      getView().getAliPayOrderFail();
    } else if (path.equals("/v1/wxH5YD.dx")) {
      if (t instanceof OneYDResponse) {
        OneYDResponse od = (OneYDResponse) t;
        if (!StringUtil.isEmpty(od.qrCodeStr)) {
          getView().YdPay(od.qrCodeStr);
          return true;
        }
      }
      getView().getAliPayOrderFail();
    }
    return super.onSuccess(path, t);
  }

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
