/*
 * Shows three paid packages and runs checkout through WeChat or Alipay. onCreate asks the
 * presenter for the product list; setProList fills the three cards and keeps the response, and
 * tapping a card opens OnePaymentStyleDialog with that product's text, price and pId. goToPay
 * receives an OnePayBean from EventBus, shows the progress dialog and asks the presenter for an
 * order. The presenter answers through the OnePaymentView callbacks, which hide the dialog and
 * hand the order to the WeChat SDK, an H5 page, a browser URL, or Alipay on a worker thread whose
 * result comes back through PaymentHandler. A local broadcast closes the screen.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.flyup.common.utils.CollectionUtils;
import com.flyup.common.utils.UIUtils;
import com.midenix.pelrorel.R;
import com.midenix.pelrorel.basemvp.MvpBaseActivity;
import com.midenix.pelrorel.util.LogUtil;
import com.midenix.pelrorel.util.UmsUitl;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * 支付界面
 **/
public class OnePaymentActivity extends MvpBaseActivity<OnePaymentPresenter> implements View.OnClickListener, OnePaymentView {

    /**
     * Every view is bound before queryAllProduct is called, because setProList writes into these
     * fields when the reply arrives.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.one_activity_payment);
        backButton = (ImageView) findViewById(R.id.payment_back);
        backButton.setOnClickListener(this);

        package1Layout = (RelativeLayout) findViewById(R.id.payment_package_1);
        package1Layout.setOnClickListener(this);
        package2Layout = (RelativeLayout) findViewById(R.id.payment_package_2);
        package2Layout.setOnClickListener(this);
        package3Layout = (RelativeLayout) findViewById(R.id.payment_package_3);
        package3Layout.setOnClickListener(this);

        monthPrice1 = (TextView) findViewById(R.id.payment_money_1);
        monthPrice2 = (TextView) findViewById(R.id.payment_money_2);
        monthPrice3 = (TextView) findViewById(R.id.payment_money_3);

        salesInfo1 = (TextView) findViewById(R.id.payment_money_name_1);
        salesInfo2 = (TextView) findViewById(R.id.payment_money_name_2);
        salesInfo3 = (TextView) findViewById(R.id.payment_money_name_3);

        totalPrice1 = (TextView) findViewById(R.id.payment_money_total_1);
        totalPrice2 = (TextView) findViewById(R.id.payment_money_total_2);
        totalPrice3 = (TextView) findViewById(R.id.payment_money_total_3);

        payPrice3 = (TextView) findViewById(R.id.payment_money_pay_3);
        payPrice2 = (TextView) findViewById(R.id.payment_money_pay_2);
        payPrice1 = (TextView) findViewById(R.id.payment_money_pay_1);
        // Type 1 goes out as the "type" parameter of the product query, and the reply reaches
        // setProList through the presenter.
        mBasePresenter.queryAllProduct(1);

        // Registered here and removed in onDestroy; any local broadcast with this action closes
        // the screen through closeReceiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(closeReceiver, new IntentFilter("com.pelrorel.WX_PAY_SUCCESS"));
        // Needed so goToPay receives OnePayBean events; the matching unregister is in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(closeReceiver);
    }

    @Override
    protected OnePaymentPresenter createPresenter() {
        return new OnePaymentPresenter();
    }

    /**
     * Created lazily from the appid of the first app-pay WeChat order and reused for later orders
     * on this screen.
     */
    private IWXAPI wxApi;

    private TextView payPrice1, payPrice2, payPrice3;
    private TextView monthPrice1, monthPrice2, monthPrice3;
    private RelativeLayout package1Layout, package2Layout, package3Layout;//套餐
    private TextView salesInfo1, salesInfo2, salesInfo3;
    private TextView totalPrice1, totalPrice2, totalPrice3;

    private ImageView backButton;
    /**
     * Set only by setProList when exactly three products arrive, so it stays null until then.
     */
    private OnePaymentResponse response;//记录原始数据

    /**
     * Built as a field initializer, so it binds to the main thread's looper and handleMessage runs
     * there.
     */
    PaymentHandler handler = new PaymentHandler();

    /**
     * Package cards 1, 2 and 3 map to proList indices 0, 1 and 2. Before the list has arrived,
     * response is null, the resulting NullPointerException is caught and printed, and the tap does
     * nothing.
     */
    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.payment_back:
                    finish();
                    break;
                case R.id.payment_package_1:
                    showPayStyleDialog(response.proList.get(0).moneyInfor, response.proList.get(0).money, response.proList.get(0).pId);
                    break;
                case R.id.payment_package_2:
                    showPayStyleDialog(response.proList.get(1).moneyInfor, response.proList.get(1).money, response.proList.get(1).pId);
                    break;
                case R.id.payment_package_3:
                    showPayStyleDialog(response.proList.get(2).moneyInfor, response.proList.get(2).money, response.proList.get(2).pId);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs the click event, then passes the product's moneyInfor text under "vip", its money under
     * "price" and its pId under "pId" as the dialog's arguments.
     */
    private void showPayStyleDialog(String vip, int price, int pId) {
        UmsUitl.onClick("pay_price_btn");
        Bundle bundle = new Bundle();
        bundle.putString("vip", vip);
        bundle.putInt("price", price);
        bundle.putInt("pId", pId);
        OnePaymentStyleDialog dialog = new OnePaymentStyleDialog();
        dialog.setArguments(bundle);
        dialog.show(getFragmentManager(), null);
    }

    /**
     * Fills the cards only when the list has exactly three entries; any other size, or no data,
     * leaves the cards and response as they were. For example, monthPrice 30 shows "30/月" and
     * moneyY 88 shows "¥88".
     */
    @Override
    public void setProList(OnePaymentResponse response) {
        if (CollectionUtils.hasData(response.proList) && response.proList.size() == 3) {
            OnePayProduct product = response.proList.get(0);
            monthPrice1.setText(product.monthPrice + "/月");
            payPrice1.setText("¥" + product.moneyY);
            salesInfo1.setText(product.salesInfor);
            totalPrice1.setText(product.moneyInfor);

            product = response.proList.get(1);
            salesInfo2.setText(product.salesInfor);
            monthPrice2.setText(product.monthPrice + "/月");
            payPrice2.setText("¥" + product.moneyY);
            totalPrice2.setText(product.moneyInfor);

            product = response.proList.get(2);
            monthPrice3.setText(product.monthPrice + "/月");
            payPrice3.setText("¥" + product.moneyY);
            salesInfo3.setText(product.salesInfor);
            totalPrice3.setText(product.moneyInfor);

            // Stored only after all three cards are filled, so the indexes used in onClick match
            // what is shown.
            this.response = response;

        }

    }

    /**
     * Runs on the main thread because it shows the progress dialog and toasts. The WeChat branch
     * first checks that the app is installed and shows a toast instead of requesting an order when
     * it is missing; a type matching neither case only logs the click.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void goToPay(OnePayBean bean) {
        UmsUitl.onClick("pay_btn");
        switch (bean.type) {
            case OnePayBean.TYPE_ALIPAY:
                showProgressDialog();
                mBasePresenter.getAliOrder(bean.pid);
                break;
            case OnePayBean.TYPE_WECHAT:
                if (weixin_isMobile_spExist()) {
                    showProgressDialog();
                    mBasePresenter.wechatPay(bean.pid);
                } else {
                    UIUtils.showToast("对不起，请您安装微信");
                }

                break;
        }
    }

    /**
     * Hides the progress dialog, then opens the URL from the presenter's YD reply with whatever
     * app handles ACTION_VIEW for it.
     */
    @Override
    public void YdPay(String url) {
        hideProgressDialog();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri = Uri.parse(url);
        intent.setData(uri);
        startActivity(intent);
    }

    /**
     * Created on first use and reused for every later show.
     */
    private OnePayProgressDialogFragment progressDialog;

    private void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = OnePayProgressDialogFragment.newInstance();
        }
        progressDialog.show(getSupportFragmentManager());
    }

    /**
     * payV2 blocks until Alipay finishes, so it runs on a new thread, and its result map is posted
     * to handler as what 1 to be read on the main thread. The progress dialog is hidden as soon as
     * the thread starts, not when the payment ends.
     */
    @Override
    public void getAliPayOrderSuccess(final String sign) {
        UmsUitl.onClick("pay_back_order");
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask aliPay = new PayTask(OnePaymentActivity.this);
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

    /**
     * Cancels only a dialog that exists and is showing, so every success and failure callback can
     * call it even when nothing was shown.
     */
    private void hideProgressDialog() {
        if (progressDialog != null && progressDialog.Showing()) {
            progressDialog.cancel();
        }
    }

    /**
     * The progress dialog is hidden before either branch, so a failure caught below still leaves
     * it hidden.
     */
    @Override
    public void getWeChatOrderSuccess(String orderString) {
        UmsUitl.onClick("pay_back_order");
        hideProgressDialog();
        // An order string starting with "http" is an H5 payment page. Anything else must be JSON
        // with the app-pay fields; a missing key throws, which is caught: no request is sent and
        // the order failure is shown.
        if (orderString.startsWith("http")) {
            PayUtil.startWXH5Pay(OnePaymentActivity.this, orderString);
        } else {
            try {
                JSONObject order = new JSONObject(orderString);
                final String appID = order.getString("appid");
                // The first appid received builds wxApi and is also copied into the static
                // OnePayConstant.APP_ID; later orders reuse that api.
                if (wxApi == null) {
                    wxApi = WXAPIFactory.createWXAPI(OnePaymentActivity.this, appID);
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
                // Other exceptions, such as one thrown by sendReq, are only printed, and no
                // failure toast is shown.
                e.printStackTrace();
            }
        }



    }


    /**
     * Shows the order failure toast and hides the progress dialog; the presenter calls it when the
     * sign is empty or the Alipay order request fails.
     */
    @Override
    public void getAliPayOrderFail() {
        UIUtils.showToast("创建订单失败");
        hideProgressDialog();
    }

    @Override
    public void getWechatOrderFail() {
        UIUtils.showToast("创建订单失败");
        hideProgressDialog();
    }

    /**
     * Handles only what 1, which is the Alipay result posted by the pay thread.
     */
    class PaymentHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    OneAliPayResult payResult = new OneAliPayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    // Status "9000" opens the success result fragment, "6001" only shows the
                    // cancel toast, and any other status shows the failure toast and then the
                    // failure result fragment.
                    String resultStatus = payResult.getResultStatus();
                    LogUtil.i(OneSelectMethodOfPaymentActivity.class.getSimpleName(), payResult.toString());
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        OneAliPayResultFragment.newInstance(true).show(getSupportFragmentManager());
                    } else {
                        if (TextUtils.equals(resultStatus, "6001")) {
                            UIUtils.showToast("支付取消");
                        } else {
                            // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                            UIUtils.showToast("支付失败");
                            OneAliPayResultFragment.newInstance(false).show(getSupportFragmentManager());
                        }
                    }
                }
                break;
            }
        }
    }

    /**
     * Walks every installed package and returns true at the first name that equals the WeChat
     * package name, ignoring case; an empty list returns false.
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
     * Finishes this activity when the WeChat pay success broadcast registered in onCreate arrives;
     * the intent's contents are not read.
     */
    private BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        };
    };
}
