/*
 * Builds the payment method screen with a package's extras and checks how they are shown and that
 * a WeChat tap toasts. An Alipay tap shows a progress fragment, adds one unpaid order on the
 * server with that package's id and price, and removes the fragment when the payment fails. Back,
 * from the system key or the screen's own button, raises a dialog whose two buttons keep the
 * screen or close it.
 */
package com.midenix.pelrorel.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.midenix.pelrorel.R;
import com.midenix.pelrorel.TestSupport;
import com.midenix.pelrorel.one.payment.OnePayCancleDialog;
import com.midenix.pelrorel.one.payment.OneSelectMethodOfPaymentActivity;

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
 * The payment method screen shows the package and the price, creates an unpaid order, and Back
 * asks before closing.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectMethodTest {
    /**
     * Kept so the test can read the order store directly.
     */
    private static BackendServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = TestSupport.reset();
    }

    @Test
    public void showsPackageCreatesUnpaidOrderAndBackAsks() throws Exception {
        String userId = PaymentTestHelper.signIn("13800000503", "pass503");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OneSelectMethodOfPaymentActivity.class);
        // vip 90 and price 6800 are expected below to show as "3个月" and "68元", and pId 102 to come
        // back on the new order.
        intent.putExtra("vip", 90);
        intent.putExtra("price", 6800);
        intent.putExtra("pId", 102);
        ActivityController<OneSelectMethodOfPaymentActivity> controller =
                Robolectric.buildActivity(OneSelectMethodOfPaymentActivity.class, intent).setup();
        OneSelectMethodOfPaymentActivity activity = controller.get();
        try {
            assertEquals("3个月", ((TextView) activity.findViewById(R.id.vip)).getText().toString());
            assertEquals("68元", ((TextView) activity.findViewById(R.id.price)).getText().toString());

            activity.findViewById(R.id.wechat).performClick();
            assertEquals("对不起，请您安装微信", ShadowToast.getTextOfLatestToast());

            // Counted before the tap so the later check proves exactly one new order, whatever
            // earlier tests left behind.
            int before = PaymentTestHelper.orders(server, userId).size();
            activity.findViewById(R.id.alipay).performClick();
            // The progress fragment appears at once, before any payment answer.
            assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("pay_progress"));
            PaymentTestHelper.awaitAlipayFailure();
            // It is gone after the failure, so a failed payment also closes the progress.
            assertNull(activity.getSupportFragmentManager().findFragmentByTag("pay_progress"));
            assertEquals(before + 1, PaymentTestHelper.orders(server, userId).size());
            JSONObject order = PaymentTestHelper.lastOrder(server, userId);
            assertEquals(102, order.getIntValue("pId"));
            // The order's money is the price extra as passed, 6800, not the 68 shown.
            assertEquals(6800, order.getIntValue("money"));
            assertFalse(order.getBooleanValue("paid"));

            // Back asks; "继续支付" keeps the screen, "放弃" closes it.
            activity.onBackPressed();
            // The ask dialog is shown through a fragment transaction, so the looper is idled
            // before it is looked up by tag.
            shadowOf(Looper.getMainLooper()).idle();
            OnePayCancleDialog ask = (OnePayCancleDialog) activity.getSupportFragmentManager().findFragmentByTag("pay");
            assertNotNull(ask);
            ask.getView().findViewById(R.id.pay_cancel_continue).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(activity.isFinishing());
            // The continue button removes the dialog and leaves the screen open.
            assertNull(activity.getSupportFragmentManager().findFragmentByTag("pay"));

            // The screen's own back button leads to the same dialog as the system Back.
            activity.findViewById(R.id.select_method_back).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            ask = (OnePayCancleDialog) activity.getSupportFragmentManager().findFragmentByTag("pay");
            ask.getView().findViewById(R.id.pay_cancel_confirm).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(activity.isFinishing());
        } finally {
            // Destroyed in finally, so a failed assertion still ends the activity.
            controller.destroy();
        }
    }
}
