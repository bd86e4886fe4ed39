package com.midenix.pelrorel.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.midenix.pelrorel.R;
import com.midenix.pelrorel.TestSupport;
import com.midenix.pelrorel.one.payment.OneHeartCoinActivity;
import com.midenix.pelrorel.one.payment.OneSelectMethodOfPaymentActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/**
 * E5: the coin packages come from the stand-in; a tap opens the payment method screen with that
 * package; its order stays unpaid and the balance does not change.
 */
@RunWith(RobolectricTestRunner.class)
public class E5HeartCoinTest {
    private static BackendServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        TestSupport.reset();
        server = TestSupport.server();
    }

    @Test
    public void coinPackageLeadsToUnpaidOrder() throws Exception {
        String userId = PaymentTestHelper.signIn(server, "13800000506", "pass506");
        int beiBefore = server.user(userId).getIntValue("bei");
        ActivityController<OneHeartCoinActivity> controller = Robolectric.buildActivity(OneHeartCoinActivity.class).setup();
        OneHeartCoinActivity activity = controller.get();
        try {
            ListView list = (ListView) activity.findViewById(R.id.heart_coin_list);
            TestSupport.idleUntil(() -> list.getAdapter().getCount() == 3);
            shadowOf(list).populateItems();
            assertEquals("300动心币", ((TextView) list.getChildAt(1).findViewById(R.id.heart_coin_name)).getText().toString());
            assertEquals("¥30", ((TextView) list.getChildAt(1).findViewById(R.id.heart_coin_price)).getText().toString());

            shadowOf(list).performItemClick(1);
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(OneSelectMethodOfPaymentActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(3000, next.getIntExtra("price", 0));
            assertEquals(202, next.getIntExtra("pId", 0));

            ActivityController<OneSelectMethodOfPaymentActivity> method = Robolectric.buildActivity(OneSelectMethodOfPaymentActivity.class, next).setup();
            try {
                assertEquals("30元", ((TextView) method.get().findViewById(R.id.price)).getText().toString());
                int before = PaymentTestHelper.orders(server, userId).size();
                method.get().findViewById(R.id.alipay).performClick();
                PaymentTestHelper.awaitAlipayFailure();
                assertEquals(before + 1, PaymentTestHelper.orders(server, userId).size());
                JSONObject order = PaymentTestHelper.lastOrder(server, userId);
                assertEquals(202, order.getIntValue("pId"));
                assertEquals(2, order.getIntValue("type"));
                assertFalse(order.getBooleanValue("paid"));
                assertEquals(beiBefore, server.user(userId).getIntValue("bei"));
            } finally {
                method.destroy();
            }
        } finally {
            controller.destroy();
        }
    }
}
