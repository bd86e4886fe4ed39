/*
 * Receives the WeChat payment result: the launching intent, and any later one through onNewIntent,
 * is handed to the SDK, which calls back onResp. For a pay response, code 0 or -1 reveals the
 * hidden result panel as success or failure, and -2 shows a cancel toast and closes the screen.
 * When the button is pressed after a success, the screen sends a local broadcast and posts a
 * PayEvent before closing; after a failure it just closes.
 */
package com.pelrorel.dxsp.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyup.common.utils.UIUtils;
import com.midenix.pelrorel.R;
import com.midenix.pelrorel.one.OneBaseActivity;
import com.midenix.pelrorel.one.payment.OnePayConstant;
import com.midenix.pelrorel.one.payment.PayEvent;
import com.midenix.pelrorel.util.LogUtil;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

public class WXPayEntryActivity extends OneBaseActivity implements View.OnClickListener, IWXAPIEventHandler {

	IWXAPI wxApi;

	private ImageView iconView;
	private TextView titleView;
	private TextView promptView;
	private TextView buttonView;
	private LinearLayout container;

	/**
	 * Written by showResult and by the cancel branch; read by onClick to decide whether to
	 * announce success.
	 */
	private boolean paySuccess;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.pay_result);
		container = (LinearLayout) findViewById(R.id.container);
		iconView = (ImageView) findViewById(com.flyup.R.id.icon);
		titleView = (TextView) findViewById(com.flyup.R.id.title);
		promptView = (TextView) findViewById(R.id.prompt);
		buttonView = (TextView) findViewById(R.id.button);
		buttonView.setOnClickListener(this);

		// 隐藏结果view，等到微信返回支付结果时再显示
		container.setVisibility(View.INVISIBLE);

		// onNewIntent reuses this instance, so it depends on onCreate having created it first.
		wxApi = WXAPIFactory.createWXAPI(this, OnePayConstant.APP_ID);
		wxApi.handleIntent(getIntent(), this);
		// 点击外部不退出
		setFinishOnTouchOutside(false);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Keeps getIntent in step with the newest result intent.
		setIntent(intent);
		wxApi.handleIntent(intent, this);
	}

	// 微信发送请求到第三方应用时，会回调到该方法
	@Override
	public void onReq(BaseReq baseReq) {
		LogUtil.e("WXPayEntryActivity", "baseReq.getType = " + baseReq.getType());
	}

	// 第三方应用发送到微信的请求处理后的响应结果，会回调到该方法
	@Override
	public void onResp(BaseResp baseresp) {
		LogUtil.e("WXPayEntryActivity", "baseresp.getType = " + baseresp.getType());

		// Only pay responses are acted on; other response types, and error codes other than 0, -1
		// and -2, change nothing.
		if (baseresp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			switch (baseresp.errCode) {
				case 0:
					showResult(true);
					break;
				case -1:
					showResult(false);
					break;
				case -2:
					paySuccess = false;
					UIUtils.showToast("取消支付");
					finish();
					break;
				default:
					break;
			}
		}
	}

	private void showResult(boolean success) {
		paySuccess = success;
		container.setVisibility(View.VISIBLE);

		if (success) {
			iconView.setBackgroundResource(R.drawable.one_pay_popicon_succ);
			titleView.setText("支付成功");
			promptView.setVisibility(View.GONE);
		} else {
			iconView.setBackgroundResource(R.drawable.one_pay_popicon_fail);
			titleView.setText("支付失败");
			promptView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		// The broadcast and the EventBus post both go out only after a success, so a listener on
		// either channel hears about it.
		if (paySuccess) {
			Intent intent = new Intent("com.pelrorel.WX_PAY_SUCCESS");
			LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
			EventBus.getDefault().post(new PayEvent());
		}
		finish();
	}
}
