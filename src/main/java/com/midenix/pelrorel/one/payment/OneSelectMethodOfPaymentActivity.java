/*
 * Lets the user pay for one product chosen elsewhere, whose days, price and id arrive as intent
 * extras. A tap on WeChat or Alipay shows the progress dialog and asks the presenter for an order.
 * The OneSelectMethodPaymentView callbacks then open WeChat's H5 page or SDK, or run Alipay's
 * payV2 on a worker thread whose result SelectMethodHandler shows on the main thread. Back asks
 * for confirmation first, and a local WeChat pay success broadcast closes the screen.
 */
package com.midenix.pelrorel.one.payment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.flyup.common.utils.UIUtils;
import com.midenix.pelrorel.R;
import com.midenix.pelrorel.basemvp.MvpBaseActivity;
import com.midenix.pelrorel.util.LogUtil;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * 选择支付方式的界面
 **/
public class OneSelectMethodOfPaymentActivity extends MvpBaseActivity<OneSelectMethodPaymentPresenter> implements View.OnClickListener, OneSelectMethodPaymentView {

  /**
   * Keys of the intent extras for the product shown here; each is read with getIntExtra, so
   * callers must put int values, or else the default 0 is used.
   */
  public static final String KEY_PRICE = "price";
  public static final String KEY_VIP = "vip";
  public static final String KEY_PID = "pId";

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.one_select_method_of_payment_activity);
    LocalBroadcastManager.getInstance(this).registerReceiver(closeReceiver, new IntentFilter("com.pelrorel.WX_PAY_SUCCESS"));
    Intent intent = getIntent();
    TextView tv_vip = (TextView) findViewById(R.id.vip);
    TextView tv_price = (TextView) findViewById(R.id.price);
    // A missing extra leaves 0 in the field, and a product id of 0 is then sent to the presenter
    // as it is.
    vipDays = intent.getIntExtra(KEY_VIP, 0);
    price = intent.getIntExtra(KEY_PRICE, 0);
    productId = intent.getIntExtra(KEY_PID, 0);
    // Between 1 and 364 days shows whole months by integer division: 90 gives "3个月" and 45 gives
    // "1个月". Zero, a negative value, or 365 and above shows "永久".
    if (vipDays < 365 && vipDays > 0) {
      tv_vip.setText(vipDays / 30 + "个月");
    } else {
      tv_vip.setText("永久");
    }
    // Integer division drops the remainder, so 1999 shows "19元".
    tv_price.setText(price / 100 + "元");
    findViewById(R.id.wechat).setOnClickListener(this);
    findViewById(R.id.alipay).setOnClickListener(this);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    LocalBroadcastManager.getInstance(this).unregisterReceiver(closeReceiver);
  }

  @Override
  protected OneSelectMethodPaymentPresenter createPresenter() {
    return new OneSelectMethodPaymentPresenter();
  }

  /**
   * Created from the first app-pay order's appid and reused for later orders.
   */
  private IWXAPI wxApi;
  private int vipDays;
  private int price;
  private int productId;
  private OnePayProgressDialogFragment progressDialog;


  /**
   * Shows the cancel confirmation dialog and finishes only when its cancel callback fires; the
   * view argument is not read, which lets onBackPressed pass null.
   */
  public void onBack(View v) {
    OnePayCancleDialog dialog = new OnePayCancleDialog();
    dialog.show(getSupportFragmentManager(), "pay");
    dialog.setListener(new OnePayCancleDialog.OnPaymentCancelListener() {
      @Override
      public void onCancelClick() {
        finish();
      }
    });
  }

  /**
   * WeChat needs the app installed before an order is requested, while Alipay is requested without
   * a check; both send the productId taken from the intent.
   */
  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.wechat:
        if (weixin_isMobile_spExist()) {
          showProgressDialog();
          mBasePresenter.wechatPay(productId);
        } else {
          UIUtils.showToast("对不起，请您安装微信");
        }
        break;
      case R.id.alipay:
        showProgressDialog();
        mBasePresenter.getAliOrder(productId);
        break;
      default:
        break;
    }
  }

  /**
   * Replaces the default back behavior, so back closes the activity only through the confirmation
   * dialog.
   */
  @Override
  public void onBackPressed() {
    onBack(null);
  }

  @Override
  public void getWeChatOrderSuccess(String orderString) {
    hideProgressDialog();
    // An order string starting with "http" opens the H5 payment page. Anything else must be JSON
    // with every listed key; a missing key throws, which is caught: no request is sent and the
    // order failure is shown.
    if (orderString.startsWith("http")) {
      PayUtil.startWXH5Pay(this, orderString);
    } else {
      try {
        JSONObject order = new JSONObject(orderString);
        final String appID = order.getString("appid");
        // The first appid received builds wxApi and is copied into the static
        // OnePayConstant.APP_ID; later orders reuse that api.
        if (wxApi == null) {
          wxApi = WXAPIFactory.createWXAPI(OneSelectMethodOfPaymentActivity.this, appID);
          OnePayConstant.APP_ID = appID;
        }
        PayReq request = new PayReq();
        request.appId = order.getString("appid");
        request.partnerId = order.getString("partnerid");
        request.prepayId = order.getString("prepayid");
        request.nonceStr = order.getString("noncestr");
        request.timeStamp = order.getString("timestamp");
        request.packageValue = order.getString("package");
        request.sign = order.getString("sign");
        request.extData = "app data"; // optional
        wxApi.sendReq(request);
      } catch (JSONException e) {
        e.printStackTrace();
        getWechatOrderFail();
      } catch (Exception e) {
        // Other exceptions, such as one thrown by sendReq, are only printed, and no failure toast
        // is shown.
        e.printStackTrace();
      }
    }
  }

  @Override
  public void getWechatOrderFail() {
    UIUtils.showToast("创建订单失败");
    hideProgressDialog();
  }

  /**
   * Scans every installed package for the WeChat package name, ignoring case, and returns false
   * when none matches.
   */
  public boolean weixin_isMobile_spExist() {
    PackageManager pManager = getPackageManager();
    List<PackageInfo> packageInfo = pManager.getInstalledPackages(0);
    boolean weixin_sp = false;
    for (int i = 0; i < packageInfo.size(); i++) {
      String pn = packageInfo.get(i).packageName;
      if (pn.equalsIgnoreCase("com.tencent.mm")) {
        weixin_sp = true;
        break;
      }
    }
    return weixin_sp;
  }

  /**
   * payV2 blocks until Alipay is done, so it runs on a new thread and posts its result map to
   * handler as what 1. The progress dialog is hidden as soon as the thread starts.
   */
  @Override
  public void getAliPayOrderSuccess(final String sign) {
    Runnable payRunnable = new Runnable() {
      @Override
      public void run() {
        PayTask aliPay = new PayTask(OneSelectMethodOfPaymentActivity.this);
        Map<String, String> result = aliPay.payV2(sign, true);
        Message msg = new Message();
        msg.what = 1;
        msg.obj = result;
        handler.sendMessage(msg);
      }
    };
    // 必须异步调用
    Thread payThread = new Thread(payRunnable);
    payThread.start();
    hideProgressDialog();


  }

  @Override
  public void getAliPayOrderFail() {
    UIUtils.showToast("创建订单失败");
    hideProgressDialog();
  }

  @Override
  public void YdPay(String url) {
    hideProgressDialog();
    Intent intent = new Intent(Intent.ACTION_VIEW);
    Uri uri = Uri.parse(url);
    intent.setData(uri);
    startActivity(intent);
  }

  /**
   * The dialog fragment is made once and reused; hideProgressDialog cancels it only when it is
   * showing, so a hide without a prior show does nothing.
   */
  private void showProgressDialog() {
    if (progressDialog == null) {
      progressDialog = OnePayProgressDialogFragment.newInstance();
    }
    progressDialog.show(getSupportFragmentManager());
  }

  private void hideProgressDialog() {
    if (progressDialog != null && progressDialog.Showing()) {
      progressDialog.cancel();
    }
  }

  /**
   * Built as a field initializer, so the handler is tied to the main thread's looper, where
   * handleMessage runs.
   */
  SelectMethodHandler handler = new SelectMethodHandler();

  class SelectMethodHandler extends Handler {
    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case 1: {
          OneAliPayResult payResult = new OneAliPayResult((Map<String, String>) msg.obj);
          /**
           对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
           */
          String resultInfo = payResult.getResult();// 同步返回需要验证的信息
          // Status "9000" shows the success result fragment tagged "alipay", "6001" only shows the
          // cancel toast, and anything else shows the failure toast and then the failure fragment.
          String resultStatus = payResult.getResultStatus();
          LogUtil.i(OneSelectMethodOfPaymentActivity.class.getSimpleName(), payResult.toString());

          // 判断resultStatus 为9000则代表支付成功
          if (TextUtils.equals(resultStatus, "9000")) {
            OneAliPayResultFragment.newInstance(true).show(getSupportFragmentManager(), "alipay");
          } else {
            if (TextUtils.equals(resultStatus, "6001")) {
              UIUtils.showToast("支付取消");
            } else {
              // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
              UIUtils.showToast("支付失败");
              OneAliPayResultFragment.newInstance(false).show(getSupportFragmentManager(), "alipay");
            }
          }
        }
        break;
      }
    }
  }

  /**
   * Registered in onCreate and removed in onDestroy; it finishes the activity on the WeChat pay
   * success broadcast without reading the intent.
   */
  private BroadcastReceiver closeReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      finish();
    }

    ;
  };
}
