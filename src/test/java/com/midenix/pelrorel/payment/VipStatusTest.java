/*
 * Checks that the user's VIP level follows the server's isVIP answer rather than WeChat's success
 * result. A fresh user first creates an unpaid order through the method screen. An open chat
 * screen then receives WeChat's success replayed twice by wechatSaysPaid, once while the order is
 * unpaid and once after PaymentRoutes.markPaid. Counts of /v1/isVIP.dx requests show that the app
 * did ask between the two replays, so the unchanged level reflects the server's refusal.
 */
package com.midenix.pelrorel.payment;

import static com.midenix.pelrorel.TestSupport.app;
import static com.midenix.pelrorel.TestSupport.loginAs;
import static com.midenix.pelrorel.TestSupport.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.midenix.pelrorel.R;
import com.midenix.pelrorel.TestSupport;
import com.midenix.pelrorel.application.MyApplication;
import com.midenix.pelrorel.model.bean.MessageInboxBean;
import com.midenix.pelrorel.one.chat.OneChatNewActivity;
import com.midenix.pelrorel.one.payment.OneSelectMethodOfPaymentActivity;
import com.pelrorel.dxsp.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import backend.BackendServer;
import backend.PaymentRoutes;

/**
 * After WeChat's "paid" answer the open chat asks the server (NetworkDataApi.isVIP). While the
 * user's order is unpaid the server says no and nothing changes; only after the test itself marks
 * the order paid on the stand-in does the answer turn VIP on.
 */
@RunWith(RobolectricTestRunner.class)
public class VipStatusTest {
    private static BackendServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = TestSupport.reset();
    }

    /** A new user of its own (so no other test's user turns VIP), signed in through the app's login. */
    private static String registerAndLogIn() throws Exception {
        // The id comes from the backend's reply for a newly created user, so the VIP checks below
        // see only this test's orders.
        String userId = TestSupport.newUser(0).getString("userId");
        loginAs(userId, "secret1");
        return userId;
    }

    /** WeChat's "paid" answer, confirmed on the result screen (WeChatResultTest's path). */
    private static void wechatSaysPaid() {
        PayResp resp = new PayResp();
        // errCode 0 is the code that WXPayEntryActivity turns into its success view.
        resp.errCode = 0;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app().getPackageName();
        args.targetClassName = app().getPackageName() + ".wxapi.WXPayEntryActivity";
        args.content = "weixin://sendresp";
        args.bundle = bundle;
        // Under Robolectric, send records a startActivity instead of running it, so the intent is
        // taken back and built into the activity by hand.
        assertTrue(MMessageActV2.send(app(), args));
        Intent sent = shadowOf(app()).getNextStartedActivity();
        // Adds the token extra that WeChat itself would supply, as the entry activity's handling
        // of the message expects it.
        sent.putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        sent.setClass(app(), WXPayEntryActivity.class);
        ActivityController<WXPayEntryActivity> result = Robolectric.buildActivity(WXPayEntryActivity.class, sent).setup();
        // The confirm click on the success view is what signals the chat screen; destroy closes
        // the result screen before any later replay.
        result.get().findViewById(R.id.button).performClick();
        result.destroy();
    }

    @Test
    public void vipOnlyAfterTheTestMarksTheOrderPaid() throws Exception {
        String userId = registerAndLogIn();
        assertEquals(0, MyApplication.getInstance().getCurrentUser().getVipLevel());

        // An order through the payment screen: created, unpaid.
        Intent pay = new Intent(app(), OneSelectMethodOfPaymentActivity.class);
        // These extras are the input the method screen needs to create an order for product 101.
        pay.putExtra("vip", 30);
        pay.putExtra("price", 3000);
        pay.putExtra("pId", 101);
        ActivityController<OneSelectMethodOfPaymentActivity> method = Robolectric.buildActivity(OneSelectMethodOfPaymentActivity.class, pay).setup();
        method.get().findViewById(R.id.alipay).performClick();
        // The order is created before the Alipay SDK fails, so it exists and stays unpaid
        // afterwards.
        PaymentTestHelper.awaitAlipayFailure();
        method.destroy();
        JSONObject order = PaymentTestHelper.lastOrder(server, userId);
        assertNotNull(order);
        assertFalse(order.getBooleanValue("paid"));

        MessageInboxBean inbox = new MessageInboxBean();
        inbox.setUserId("504");
        inbox.setNickName("Lily");
        Intent chatIntent = new Intent(app(), OneChatNewActivity.class).putExtra("key_inbox", inbox);
        ActivityController<OneChatNewActivity> chat = Robolectric.buildActivity(OneChatNewActivity.class, chatIntent).setup();
        try {
            // Taken just before the replay, so only isVIP requests triggered by it are counted.
            int asked = countVipRequests();
            wechatSaysPaid();
            runUntil(() -> countVipRequests() >= asked + 2);   // PayEvent and the broadcast's polling
            // An extra 200 ms lets the replies to those requests land, so a VIP switch that came
            // late would still be caught.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            assertEquals(0, MyApplication.getInstance().getCurrentUser().getVipLevel());
            // No success toast may appear while the server still says the order is unpaid.
            assertNotEquals("付费成功", ShadowToast.getTextOfLatestToast());

            // The test's own call on the stand-in: the order is paid.
            PaymentRoutes.markPaid(server, order.getString("orderNo"));
            wechatSaysPaid();
            // The same replay, now with the order paid on the backend, must raise the level to 1
            // and show the success toast.
            runUntil(() -> MyApplication.getInstance().getCurrentUser().getVipLevel() == 1);
            assertEquals("付费成功", ShadowToast.getTextOfLatestToast());
        } finally {
            chat.get().finish();
            chat.destroy();
        }
    }

    private static int countVipRequests() {
        // The request log grows across the whole class, which is why the test compares against a
        // baseline rather than an absolute number.
        return (int) server.requests().stream().filter("/v1/isVIP.dx"::equals).count();
    }
}
