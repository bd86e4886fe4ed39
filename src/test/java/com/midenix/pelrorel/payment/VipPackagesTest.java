/*
 * Drives OnePaymentActivity under Robolectric against a test backend that is reset once for the
 * class, and checks both the package list it shows and what each payment choice does to the
 * server's orders. Each test builds the activity with setup() and idles the main looper until the
 * package texts arrive. It then uses choosePackage to tap a package and get the style dialog that
 * opens. Orders are counted before an action through PaymentTestHelper, so only rows that the
 * action created are judged. Every test destroys its controller in finally, so no live activity
 * carries over to the next test.
 */
package com.midenix.pelrorel.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.app.Fragment;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.midenix.pelrorel.R;
import com.midenix.pelrorel.TestSupport;
import com.midenix.pelrorel.one.payment.OneAliPayResultFragment;
import com.midenix.pelrorel.one.payment.OnePaymentActivity;
import com.midenix.pelrorel.one.payment.OnePaymentStyleDialog;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/**
 * The VIP packages come from the stand-in; a package and a method lead to an order that stays
 * unpaid. WeChat absent asks to install it; the real Alipay SDK, with no Alipay app, answers that the
 * payment did not succeed.
 */
@RunWith(RobolectricTestRunner.class)
public class VipPackagesTest {
    /**
     * Set once in startServer. It is read for order lists and for the payConfig app id.
     */
    private static BackendServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // The reset runs once per class, not per test, so order counts below are taken relative to
        // a before-value rather than from zero.
        server = TestSupport.reset();
    }

    @Test
    public void packagesThenWechatAbsentThenAlipayOrderStaysUnpaid() throws Exception {
        String userId = PaymentTestHelper.signIn("13800000501", "pass501");
        // Taken before the activity exists, so later counts measure only what this test creates on
        // the shared backend.
        int ordersBefore = PaymentTestHelper.orders(server, userId).size();
        ActivityController<OnePaymentActivity> controller = Robolectric.buildActivity(OnePaymentActivity.class).setup();
        OnePaymentActivity activity = controller.get();
        try {
            TextView total2 = (TextView) activity.findViewById(R.id.payment_money_total_2);
            // The package texts load asynchronously. Waiting until the second total has text
            // ensures the list is filled before any label is compared.
            TestSupport.idleUntil(() -> total2.getText().length() > 0);
            assertEquals("1个月", ((TextView) activity.findViewById(R.id.payment_money_total_1)).getText().toString());
            assertEquals("3个月", total2.getText().toString());
            assertEquals("¥68", ((TextView) activity.findViewById(R.id.payment_money_pay_2)).getText().toString());
            // 68 over 3 months is 22.67, and the expected text is 22.6, so this check pins the
            // per-month figure to one decimal without rounding up.
            assertEquals("22.6/月", ((TextView) activity.findViewById(R.id.payment_money_2)).getText().toString());
            assertEquals("12个月", ((TextView) activity.findViewById(R.id.payment_money_total_3)).getText().toString());

            // WeChat is not installed: the install toast, no order.
            DialogFragment dialog = choosePackage(activity, R.id.payment_package_2);
            assertEquals("3个月", ((TextView) dialog.getView().findViewById(R.id.pay_style_vip)).getText().toString());
            assertEquals("68元", ((TextView) dialog.getView().findViewById(R.id.pay_style_price)).getText().toString());
            dialog.getView().findViewById(R.id.pay_style_wechat).performClick();
            // Lets the click's posted work run, so the toast exists before it is read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("对不起，请您安装微信", ShadowToast.getTextOfLatestToast());
            // An unchanged count proves that the app checks for the missing app before any order
            // request is sent.
            assertEquals(ordersBefore, PaymentTestHelper.orders(server, userId).size());

            // Alipay: the progress dialog while the order is created, then the SDK's answer.
            dialog = choosePackage(activity, R.id.payment_package_2);
            dialog.getView().findViewById(R.id.pay_style_alipay).performClick();
            // Checked right after the click with no idling in between, so the click handler must
            // add the progress fragment synchronously.
            assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("pay_progress"));
            // Blocks until the Alipay SDK reports failure. By then the order request has finished
            // and the progress fragment must be removed.
            PaymentTestHelper.awaitAlipayFailure();
            assertNull(activity.getSupportFragmentManager().findFragmentByTag("pay_progress"));
            JSONObject order = PaymentTestHelper.lastOrder(server, userId);
            assertEquals(ordersBefore + 1, PaymentTestHelper.orders(server, userId).size());
            assertEquals("alipay", order.getString("channel"));
            // The order must carry the product id of the second package, the one tapped, not that
            // of the first.
            assertEquals(102, order.getIntValue("pId"));
            assertFalse(order.getBooleanValue("paid"));
            // The failure view; its button only closes it.
            OneAliPayResultFragment result = (OneAliPayResultFragment) activity.getSupportFragmentManager().findFragmentByTag("alipay");
            assertEquals("支付失败", ((TextView) result.getView().findViewById(R.id.alipay_result_title)).getText().toString());
            result.getView().findViewById(R.id.alipay_result_button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // Null after the click and idle shows that the result button removes the fragment
            // tagged alipay.
            assertNull(activity.getSupportFragmentManager().findFragmentByTag("alipay"));
        } finally {
            // In finally, so a failed assertion does not leave the activity alive for later tests
            // in the class.
            controller.destroy();
        }
    }

    @Test
    public void wechatInstalledCreatesAnUnpaidOrderAndHandsItToTheSdk() throws Exception {
        String userId = PaymentTestHelper.signIn("13800000502", "pass502");
        // Installing a package with WeChat's package name in Robolectric's package manager makes
        // the app see WeChat as present. The click then creates an order instead of showing the
        // install toast.
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
        ActivityController<OnePaymentActivity> controller = Robolectric.buildActivity(OnePaymentActivity.class).setup();
        OnePaymentActivity activity = controller.get();
        try {
            TextView total1 = (TextView) activity.findViewById(R.id.payment_money_total_1);
            TestSupport.idleUntil(() -> total1.getText().length() > 0);
            // Counted after the prices load and just before the click, so only the order this
            // click creates is counted.
            int before = PaymentTestHelper.orders(server, userId).size();
            DialogFragment dialog = choosePackage(activity, R.id.payment_package_1);
            dialog.getView().findViewById(R.id.pay_style_wechat).performClick();
            assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("pay_progress"));
            // Both must hold: the order is stored, and the progress fragment is gone, which means
            // the app has finished its request and moved on.
            TestSupport.idleUntil(() -> PaymentTestHelper.orders(server, userId).size() == before + 1
                    && activity.getSupportFragmentManager().findFragmentByTag("pay_progress") == null);
            JSONObject order = PaymentTestHelper.lastOrder(server, userId);
            assertEquals("wechat", order.getString("channel"));
            assertEquals(101, order.getIntValue("pId"));
            assertFalse(order.getBooleanValue("paid"));
            // The order's app id was kept for WeChat's answer.
            assertEquals(server.db.getJSONObject("payConfig").getString("wxAppId"),
                    com.midenix.pelrorel.one.payment.OnePayConstant.APP_ID);
        } finally {
            controller.destroy();
        }
    }

    @Test
    public void failedOrderShowsCreateOrderFailed() throws Exception {
        // Not signed in: the stand-in refuses to create the order.
        com.flyup.utils.UserPreference.setUser("501", "not-a-token");
        // The user id and token set just above do not match a signed-in session on the backend, so
        // the order request gets a refusal.
        ActivityController<OnePaymentActivity> controller = Robolectric.buildActivity(OnePaymentActivity.class).setup();
        OnePaymentActivity activity = controller.get();
        try {
            TextView total1 = (TextView) activity.findViewById(R.id.payment_money_total_1);
            TestSupport.idleUntil(() -> total1.getText().length() > 0);
            DialogFragment dialog = choosePackage(activity, R.id.payment_package_3);
            dialog.getView().findViewById(R.id.pay_style_alipay).performClick();
            // The failure toast comes after the network reply, so the test polls the latest toast
            // instead of asserting at once.
            TestSupport.idleUntil(() -> "创建订单失败".equals(ShadowToast.getTextOfLatestToast()));
            // The progress fragment must also be removed on the failure path, not only after a
            // successful order.
            assertNull(activity.getSupportFragmentManager().findFragmentByTag("pay_progress"));
        } finally {
            controller.destroy();
        }
    }

    @Test
    public void alipaySuccessViewTellsTheInboxToAskTheServer() throws Exception {
        PaymentTestHelper.signIn("13800000501", "pass501");
        // AtomicInteger, because a captured local must be effectively final; the receiver
        // increments it in place.
        java.util.concurrent.atomic.AtomicInteger told = new java.util.concurrent.atomic.AtomicInteger();
        android.content.BroadcastReceiver receiver = new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(android.content.Context context, android.content.Intent intent) {
                told.incrementAndGet();
            }
        };
        // Registered with LocalBroadcastManager, so only local broadcasts with this exact action
        // reach it.
        android.support.v4.content.LocalBroadcastManager.getInstance(org.robolectric.RuntimeEnvironment.getApplication())
                .registerReceiver(receiver, new android.content.IntentFilter("com.pelrorel.WX_PAY_UI_SUCCESS"));
        ActivityController<OnePaymentActivity> controller = Robolectric.buildActivity(OnePaymentActivity.class).setup();
        try {
            // The view the result handler shows for Alipay's "9000".
            OneAliPayResultFragment.newInstance(true).show(controller.get().getSupportFragmentManager());
            // Showing the fragment is a transaction, so the looper is idled before looking it up
            // by its tag.
            shadowOf(Looper.getMainLooper()).idle();
            OneAliPayResultFragment shown = (OneAliPayResultFragment) controller.get().getSupportFragmentManager().findFragmentByTag("alipay");
            assertEquals("支付成功", ((TextView) shown.getView().findViewById(R.id.alipay_result_title)).getText().toString());
            shown.getView().findViewById(R.id.alipay_result_button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // Exactly one: a single click on the success view sends the broadcast once.
            assertEquals(1, told.get());
        } finally {
            // Unregistered in finally so the receiver keeps no count from later tests.
            android.support.v4.content.LocalBroadcastManager.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).unregisterReceiver(receiver);
            controller.destroy();
        }
    }

    /**
     * Taps a package row and returns the payment style dialog it opens. The click is idled on the
     * main looper, then executePendingTransactions commits the framework fragment transaction so
     * the dialog appears in getFragments. A dialog that is added but being removed is skipped,
     * which matters on a second call while an earlier dialog may still be listed. Throws
     * AssertionError when nothing matches, so the failure points here.
     */
    private static DialogFragment choosePackage(OnePaymentActivity activity, int packageId) {
        activity.findViewById(packageId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.getFragmentManager().executePendingTransactions();
        for (Fragment f : activity.getFragmentManager().getFragments()) {
            if (f instanceof OnePaymentStyleDialog && f.isAdded() && !f.isRemoving()) {
                return (DialogFragment) f;
            }
        }
        throw new AssertionError("no payment style dialog");
    }
}
