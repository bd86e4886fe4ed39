package com.midenix.pelrorel.payment;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.flyup.utils.UserPreference;
import com.midenix.pelrorel.TestSupport;

import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;

import backend.BackendServer;
import backend.PaymentRoutes;

/** Sign-in against the stand-in and reads of its order store, shared by the payment tests. */
final class PaymentTestHelper {
    private PaymentTestHelper() {
    }

    /** Signs in with the stand-in's login path and keeps the user id and token as the app does. */
    static String signIn(String account, String password) throws Exception {
        JSONObject reply = JSON.parseObject(TestSupport.post("/v1/login.dx", "account=" + URLEncoder.encode(account, "UTF-8")
                + "&password=" + URLEncoder.encode(password, "UTF-8")));
        if (reply.getIntValue("status") != 1) {
            throw new AssertionError("login failed: " + reply);
        }
        UserPreference.setUser(reply.getString("userId"), reply.getString("token"));
        return reply.getString("userId");
    }

    static JSONArray orders(BackendServer server, String userId) {
        return PaymentRoutes.orders(server, userId);
    }

    static JSONObject lastOrder(BackendServer server, String userId) {
        JSONArray list = orders(server, userId);
        return list.isEmpty() ? null : list.getJSONObject(list.size() - 1);
    }

    /**
     * Waits for the Alipay SDK's answer on the payment screen: with no Alipay app it does not pay,
     * and the screen toasts "支付失败" (a first call can take a few seconds while the SDK tries its
     * own servers).
     */
    static void awaitAlipayFailure() throws InterruptedException {
        long deadline = System.currentTimeMillis() + 60_000;
        while (!"支付失败".equals(ShadowToast.getTextOfLatestToast())) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("no Alipay answer within 60 s; last toast " + ShadowToast.getTextOfLatestToast());
            }
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
