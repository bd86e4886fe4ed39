/*
 * Opens the WeChat H5 payment page for an order in a WebView. The order URL comes from the "order"
 * extra. An order that is missing or does not start with http closes the screen with a toast.
 * Inside the page, http and https links stay in the WebView, and any other scheme is handed to an
 * app.
 */
package com.midenix.pelrorel.one.payment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.flyup.common.utils.UIUtils;
import com.midenix.pelrorel.R;
import com.midenix.pelrorel.one.OneBaseActivity;

/**
 * 微信H5支付: loads the order's payment page (extra "order", an http URL) in a WebView. The page's
 * hand-over to WeChat (a weixin:// link) goes to the WeChat app, or asks to install it.
 */
public class OneWechatH5PayActivity extends OneBaseActivity implements View.OnClickListener {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.one_activity_wechat_h5_pay);
        findViewById(R.id.h5_pay_back).setOnClickListener(this);
        webView = (WebView) findViewById(R.id.h5_pay_web);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // "http" also matches https, so every web link stays in this WebView. Returning
                // false lets the WebView load it.
                if (url.startsWith("http")) {
                    return false;
                }
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    UIUtils.showToast("对不起，请您安装微信");
                }
                return true;
            }
        });
        String order = getIntent().getStringExtra("order");
        // webView is assigned before this check, so after an early finish onDestroy still has a
        // WebView to destroy.
        if (order == null || !order.startsWith("http")) {
            UIUtils.showToast("创建订单失败");
            finish();
            return;
        }
        webView.loadUrl(order);
    }

    @Override
    public void onClick(View v) {
        finish();
    }

    @Override
    protected void onDestroy() {
        // Destroyed before super.onDestroy to release the WebView's resources.
        webView.destroy();
        super.onDestroy();
    }
}
