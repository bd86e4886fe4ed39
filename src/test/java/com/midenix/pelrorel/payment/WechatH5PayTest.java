package com.midenix.pelrorel.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.midenix.pelrorel.R;
import com.midenix.pelrorel.TestSupport;
import com.midenix.pelrorel.one.payment.OneSelectMethodOfPaymentActivity;
import com.midenix.pelrorel.one.payment.OneWechatH5PayActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/**
 * A WeChat order that is an H5 page (the stand-in's merchant set to H5 trade) opens
 * OneWechatH5PayActivity, which loads the page; the page shows the order unpaid, and its hand-over
 * to WeChat asks to install WeChat.
 */
@RunWith(RobolectricTestRunner.class)
public class WechatH5PayTest {
    private static BackendServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = TestSupport.reset();
    }

    @Test
    public void httpOrderLoadsInWebView() throws Exception {
        String userId = PaymentTestHelper.signIn("13800000505", "pass505");
        PackageInfo wechat = new PackageInfo();
        // With WeChat's package present the app takes the WeChat path instead of asking for an
        // install.
        wechat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
        JSONObject config = server.db.getJSONObject("payConfig");
        // The config object is held by the running backend, so the write is made under the
        // server's monitor.
        synchronized (server) {
            config.put("wxTradeType", "MWEB");
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OneSelectMethodOfPaymentActivity.class);
        intent.putExtra("vip", 30);
        intent.putExtra("price", 3000);
        intent.putExtra("pId", 101);
        ActivityController<OneSelectMethodOfPaymentActivity> controller =
                Robolectric.buildActivity(OneSelectMethodOfPaymentActivity.class, intent).setup();
        OneSelectMethodOfPaymentActivity activity = controller.get();
        try {
            activity.findViewById(R.id.wechat).performClick();
            Intent[] started = new Intent[1];
            // The one-element array lets the lambda keep the intent it polls for. Idling continues
            // until the method screen starts an activity.
            TestSupport.idleUntil(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
            assertEquals(OneWechatH5PayActivity.class.getName(), started[0].getComponent().getClassName());
            String order = started[0].getStringExtra("order");
            // The message argument prints the URL if it does not begin with the backend's address.
            assertTrue(order, order.startsWith(server.url()));

            ActivityController<OneWechatH5PayActivity> h5 = Robolectric.buildActivity(OneWechatH5PayActivity.class, started[0]).setup();
            try {
                WebView web = (WebView) h5.get().findViewById(R.id.h5_pay_web);
                assertEquals(order, shadowOf(web).getLastLoadedUrl());
                // The page the WebView loads: this user's order, unpaid.
                JSONObject page = JSON.parseObject(new String(TestSupport.get(order), java.nio.charset.StandardCharsets.UTF_8));
                JSONObject stored = PaymentTestHelper.lastOrder(server, userId);
                assertEquals(stored.getString("orderNo"), page.getJSONObject("order").getString("orderNo"));
                assertFalse(page.getJSONObject("order").getBooleanValue("paid"));
                assertFalse(stored.getBooleanValue("paid"));

                // The page hands over to WeChat with a weixin:// link; no app takes it here.
                shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
                // True means the client took the link itself instead of letting the WebView try to
                // load it.
                assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "weixin://wap/pay?prepayid=wx1"));
                assertEquals("对不起，请您安装微信", ShadowToast.getTextOfLatestToast());
                h5.get().findViewById(R.id.h5_pay_back).performClick();
                assertTrue(h5.get().isFinishing());
            } finally {
                h5.destroy();
            }
        } finally {
            synchronized (server) {
                // Set back to APP so later runs against the backend get the app trade type again.
                config.put("wxTradeType", "APP");
            }
            // Drains any posted work before the method screen is destroyed.
            shadowOf(Looper.getMainLooper()).idle();
            controller.destroy();
        }
    }
}
