/* Part of the backend stand-in (see BackendServer): the paths of one area of the app. */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Payment is billing: the catalogue ("products" of seed-payment.json), order creation for Alipay,
 * WeChat and the H5 page, and the VIP status. Orders are created unpaid; nothing reachable over
 * HTTP marks one paid. Only a test's own call to {@link #markPaid} does.
 */
public class PaymentRoutes {
    static void register(BackendServer s) {
        s.openRoute("/v1/queryAllProduct.dx", req -> {
            int type = Integer.parseInt(req.get("type"));
            JSONArray list = new JSONArray();
            for (Object o : s.table("products")) {
                JSONObject p = (JSONObject) o;
                if (p.getIntValue("type") == type) {
                    list.add(p);
                }
            }
            return BackendServer.ok().fluentPut("proList", list);
        });
        s.route("/v1/alipayApp.dx", req -> {
            JSONObject order = createOrder(s, req, "alipay");
            if (order.containsKey("errorCode")) {
                return order;
            }
            return BackendServer.ok().fluentPut("sign", alipayOrderString(s, order));
        });
        s.route("/v1/wxUnifyOrder.dx", req -> {
            JSONObject order = createOrder(s, req, "wechat");
            if (order.containsKey("errorCode")) {
                return order;
            }
            JSONObject config = s.db.getJSONObject("payConfig");
            if ("MWEB".equals(config.getString("wxTradeType"))) {
                return BackendServer.ok().fluentPut("order", orderPage(s, order));
            }
            return BackendServer.ok().fluentPut("order", wechatAppOrder(config, order));
        });
        s.route("/v1/wxH5YD.dx", req -> {
            JSONObject order = createOrder(s, req, "h5");
            if (order.containsKey("errorCode")) {
                return order;
            }
            return BackendServer.ok().fluentPut("qrCodeStr", orderPage(s, order));
        });
        // The payment page of an H5 order: what it is for and whether it is paid.
        s.openRoute("/v1/orderStatus.dx", req -> {
            JSONObject order = findOrder(s, req.get("orderNo"));
            if (order == null) {
                return BackendServer.fail(404, "订单不存在");
            }
            JSONObject view = new JSONObject(true);
            view.put("orderNo", order.getString("orderNo"));
            view.put("subject", order.getString("subject"));
            view.put("money", order.getIntValue("money"));
            view.put("paid", order.getBooleanValue("paid"));
            return BackendServer.ok().fluentPut("order", view);
        });
        s.route("/v1/isVIP.dx", req -> {
            if (hasPaidVip(s, req.user.getString("userId"))) {
                return BackendServer.ok().fluentPut("vipLevel", 1);
            }
            JSONObject reply = BackendServer.ok();
            reply.put("status", 0);
            reply.put("errorMsg", "未开通VIP");
            return reply;
        });
    }

    /**
     * Test-only: marks an order paid, as the payment provider's notification would. A paid coin
     * package adds its coins to the user's balance ("bei"). Answers the order, or null.
     */
    public static JSONObject markPaid(BackendServer s, String orderNo) {
        synchronized (s) {
            JSONObject order = findOrder(s, orderNo);
            if (order == null || order.getBooleanValue("paid")) {
                return order;
            }
            order.put("paid", true);
            int coins = order.getIntValue("coins");
            JSONObject user = s.user(order.getString("userId"));
            if (coins > 0 && user != null) {
                user.put("bei", user.getIntValue("bei") + coins);
            }
            return order;
        }
    }

    /** The orders of one user, oldest first. */
    public static JSONArray orders(BackendServer s, String userId) {
        synchronized (s) {
            JSONArray list = new JSONArray();
            for (Object o : s.table("orders")) {
                if (userId.equals(((JSONObject) o).getString("userId"))) {
                    list.add(o);
                }
            }
            return list;
        }
    }

    private static boolean hasPaidVip(BackendServer s, String userId) {
        for (Object o : s.table("orders")) {
            JSONObject order = (JSONObject) o;
            if (userId.equals(order.getString("userId")) && order.getBooleanValue("paid") && order.getIntValue("type") == 1) {
                return true;
            }
        }
        return false;
    }

    private static JSONObject findOrder(BackendServer s, String orderNo) {
        for (Object o : s.table("orders")) {
            JSONObject order = (JSONObject) o;
            if (order.getString("orderNo").equals(orderNo)) {
                return order;
            }
        }
        return null;
    }

    /** Stores a new unpaid order for the signed-in user and the product "pId"; or answers a failure. */
    private static JSONObject createOrder(BackendServer s, BackendServer.Request req, String channel) {
        JSONObject product = null;
        for (Object o : s.table("products")) {
            JSONObject p = (JSONObject) o;
            if (String.valueOf(p.getIntValue("pId")).equals(req.get("pId"))) {
                product = p;
            }
        }
        if (product == null) {
            return BackendServer.fail(1001, "商品不存在");
        }
        JSONObject order = new JSONObject(true);
        order.put("orderNo", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + s.nextId());
        order.put("userId", req.user.getString("userId"));
        order.put("pId", product.getIntValue("pId"));
        order.put("type", product.getIntValue("type"));
        order.put("coins", product.getIntValue("coins"));
        order.put("money", product.getIntValue("money"));
        order.put("subject", product.getString("moneyInfor"));
        order.put("channel", channel);
        order.put("paid", false);
        s.table("orders").add(order);
        return order;
    }

    private static String orderPage(BackendServer s, JSONObject order) {
        return s.url() + "/v1/orderStatus.dx?orderNo=" + order.getString("orderNo");
    }

    /**
     * The order string of Alipay's app pay (alipay.trade.app.pay) with the fields the SDK reads; unsigned,
     * as nothing here checks a signature.
     */
    private static String alipayOrderString(BackendServer s, JSONObject order) throws Exception {
        JSONObject biz = new JSONObject(true);
        biz.put("out_trade_no", order.getString("orderNo"));
        biz.put("total_amount", String.format("%.2f", order.getIntValue("money") / 100.0));
        biz.put("subject", order.getString("subject"));
        biz.put("product_code", "QUICK_MSECURITY_PAY");
        return "app_id=" + s.db.getJSONObject("payConfig").getString("alipayAppId")
                + "&biz_content=" + URLEncoder.encode(biz.toJSONString(), "UTF-8")
                + "&charset=utf-8&method=alipay.trade.app.pay&timestamp="
                + URLEncoder.encode(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()), "UTF-8") + "&version=1.0";
    }

    /** The JSON of the fields the app puts in WeChat's PayReq (each must be non-empty); the sign is not checked. */
    private static String wechatAppOrder(JSONObject config, JSONObject order) {
        JSONObject reply = new JSONObject(true);
        reply.put("appid", config.getString("wxAppId"));
        reply.put("partnerid", config.getString("wxMchId"));
        reply.put("prepayid", "wx" + order.getString("orderNo"));
        reply.put("noncestr", order.getString("orderNo"));
        reply.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        reply.put("package", "Sign=WXPay");
        reply.put("sign", "unsigned");
        return reply.toJSONString();
    }
}
