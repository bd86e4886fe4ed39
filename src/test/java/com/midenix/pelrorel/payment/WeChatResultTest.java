/*
 * Feeds WXPayEntryActivity three WeChat pay results (success, failure and cancel) and checks the
 * screen each shows and what confirming it sends. answer builds a PayResp with the given errCode
 * and routes it through the SDK's send, so the intent has the shape of a real hand-off, then
 * starts the activity from that intent. A local broadcast receiver and an EventBus subscriber
 * count the signals. Both are registered before the first answer and removed in finally, and only
 * the success confirmation may raise their counts.
 */
package com.midenix.pelrorel.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import com.midenix.pelrorel.R;
import com.midenix.pelrorel.TestSupport;
import com.midenix.pelrorel.one.payment.PayEvent;
import com.pelrorel.dxsp.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicInteger;

import backend.BackendServer;

/**
 * WeChat's answer, sent the way WeChat sends it (the SDK's MMessageActV2 to
 * <package>.wxapi.WXPayEntryActivity), shows the success or failure view or closes. Confirming a
 * success sends the broadcast and PayEvent.
 */
@RunWith(RobolectricTestRunner.class)
public class WeChatResultTest {
    private static BackendServer server;

    public static class PayEvents {
        final AtomicInteger count = new AtomicInteger();

        @Subscribe
        public void onPay(PayEvent event) {
            // Atomic, so the count is read correctly from the test thread whichever thread
            // EventBus delivers on.
            count.incrementAndGet();
        }
    }

    @BeforeClass
    public static void startServer() throws Exception {
        server = TestSupport.reset();
    }

    /**
     * Returns a controller for WXPayEntryActivity that is already set up with the given result
     * code. The content carries the app id from the backend's payConfig. The component check
     * confirms that the SDK addressed <package>.wxapi.WXPayEntryActivity before setClass binds the
     * intent to the class Robolectric can build.
     */
    private static ActivityController<WXPayEntryActivity> answer(int errCode) {
        Application app = RuntimeEnvironment.getApplication();
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        resp.prepayId = "wx20240101";
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = app.getPackageName() + ".wxapi.WXPayEntryActivity";
        args.token = "com.tencent.mm.openapi.token";
        args.content = "weixin://sendresp?appid=" + server.db.getJSONObject("payConfig").getString("wxAppId");
        args.bundle = bundle;
        // send returns false if it refuses the arguments, so asserting true makes a bad message
        // fail here rather than at the activity.
        assertTrue(MMessageActV2.send(app, args));
        // Robolectric records the start instead of running it, so the intent is taken back for the
        // test to use.
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals(app.getPackageName() + ".wxapi.WXPayEntryActivity", sent.getComponent().getClassName());
        // WeChat's own part of the message: the token the SDK checks that it came from WeChat.
        sent.putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        // Binds the intent to the loaded class so Robolectric.buildActivity can instantiate it
        // with these extras.
        sent.setClass(app, WXPayEntryActivity.class);
        return Robolectric.buildActivity(WXPayEntryActivity.class, sent).setup();
    }

    @Test
    public void successFailureAndCancel() throws Exception {
        PaymentTestHelper.signIn("13800000504", "pass504");
        AtomicInteger broadcasts = new AtomicInteger();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.incrementAndGet();
            }
        };
        // Registered on the success action only, so confirming a failure or a cancel cannot raise
        // the count.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication())
                .registerReceiver(receiver, new IntentFilter("com.pelrorel.WX_PAY_SUCCESS"));
        PayEvents events = new PayEvents();
        EventBus.getDefault().register(events);
        try {
            // errCode 0: the success view; confirm sends the broadcast and PayEvent.
            ActivityController<WXPayEntryActivity> ok = answer(0);
            WXPayEntryActivity activity = ok.get();
            // Success shows the container with the prompt hidden; the failure case below shows the
            // same container with the prompt visible.
            assertEquals(View.VISIBLE, activity.findViewById(R.id.container).getVisibility());
            assertEquals("支付成功", ((TextView) activity.findViewById(com.flyup.R.id.title)).getText().toString());
            assertEquals(View.GONE, activity.findViewById(R.id.prompt).getVisibility());
            activity.findViewById(R.id.button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // Both counters reach 1 from the single confirmation.
            assertEquals(1, broadcasts.get());
            assertEquals(1, events.count.get());
            // Confirming the success view also finishes the screen.
            assertTrue(activity.isFinishing());
            ok.destroy();

            // errCode -1: the failure view with its prompt; confirm sends nothing.
            ActivityController<WXPayEntryActivity> fail = answer(-1);
            activity = fail.get();
            assertEquals(View.VISIBLE, activity.findViewById(R.id.container).getVisibility());
            assertEquals("支付失败", ((TextView) activity.findViewById(com.flyup.R.id.title)).getText().toString());
            assertEquals(View.VISIBLE, activity.findViewById(R.id.prompt).getVisibility());
            activity.findViewById(R.id.button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // Still 1 after confirming the failure view, so only a success sends the broadcast and
            // PayEvent.
            assertEquals(1, broadcasts.get());
            assertEquals(1, events.count.get());
            fail.destroy();

            // errCode -2: cancelled, a toast and the screen closes.
            ActivityController<WXPayEntryActivity> cancel = answer(-2);
            activity = cancel.get();
            // Cancel needs no click: the toast appears and the screen finishes during setup.
            assertEquals("取消支付", ShadowToast.getTextOfLatestToast());
            assertTrue(activity.isFinishing());
            // The container stays invisible because a cancel shows no result view.
            assertEquals(View.INVISIBLE, activity.findViewById(R.id.container).getVisibility());
            cancel.destroy();
        } finally {
            // In finally, so the default EventBus and the local broadcast manager keep no
            // references to these test objects.
            EventBus.getDefault().unregister(events);
            LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).unregisterReceiver(receiver);
        }
    }
}
