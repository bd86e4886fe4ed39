/* Part of the backend stand-in (see BackendServer): the paths of one area of the app. */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.Signature;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

/**
 * Payment is billing: the catalogue ("products" of seed-payment.json), order creation for Alipay,
 * WeChat and the H5 page, and the VIP status. Orders are created unpaid; nothing reachable over
 * HTTP marks one paid. Only a test's own call to {@link #markPaid} does.
 */
public class PaymentRoutes {
    private static final SecureRandom RANDOM = new SecureRandom();
    private static KeyPair merchantKey;

    static void register(BackendServer s) {
        s.route("/v1/queryAllProduct.dx", req -> {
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
            return BackendServer.ok().fluentPut("order", wechatAppOrder(config, order).toJSONString());
        });
        s.route("/v1/wxH5YD.dx", req -> {
            JSONObject order = createOrder(s, req, "h5");
            if (order.containsKey("errorCode")) {
                return order;
            }
            return BackendServer.ok().fluentPut("qrCodeStr", orderPage(s, order));
        });
        // The payment page of an H5 order: what it is for and whether it is paid.
        s.route("/v1/orderStatus.dx", req -> {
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
            if (req.user == null) {
                return BackendServer.fail(401, "请先登录");
            }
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
            order.put("paidTime", System.currentTimeMillis());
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
        if (req.user == null) {
            return BackendServer.fail(401, "请先登录");
        }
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
        order.put("createTime", System.currentTimeMillis());
        s.table("orders").add(order);
        return order;
    }

    private static String orderPage(BackendServer s, JSONObject order) {
        return s.url() + "/v1/orderStatus.dx?orderNo=" + order.getString("orderNo");
    }

    /** The order string of Alipay's app pay (alipay.trade.app.pay), signed RSA2 with the stand-in merchant's key. */
    private static String alipayOrderString(BackendServer s, JSONObject order) throws Exception {
        JSONObject biz = new JSONObject(true);
        biz.put("out_trade_no", order.getString("orderNo"));
        biz.put("total_amount", String.format("%.2f", order.getIntValue("money") / 100.0));
        biz.put("subject", order.getString("subject"));
        biz.put("product_code", "QUICK_MSECURITY_PAY");
        Map<String, String> fields = new TreeMap<>();
        fields.put("app_id", s.db.getJSONObject("payConfig").getString("alipayAppId"));
        fields.put("biz_content", biz.toJSONString());
        fields.put("charset", "utf-8");
        fields.put("method", "alipay.trade.app.pay");
        fields.put("sign_type", "RSA2");
        fields.put("timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        fields.put("version", "1.0");
        StringBuilder content = new StringBuilder();
        StringBuilder encoded = new StringBuilder();
        for (Map.Entry<String, String> e : fields.entrySet()) {
            if (content.length() > 0) {
                content.append('&');
                encoded.append('&');
            }
            content.append(e.getKey()).append('=').append(e.getValue());
            encoded.append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
        }
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initSign(merchantKey().getPrivate());
        signature.update(content.toString().getBytes(StandardCharsets.UTF_8));
        String sign = Base64.getEncoder().encodeToString(signature.sign());
        return encoded + "&sign=" + URLEncoder.encode(sign, "UTF-8");
    }

    /** The fields WeChat's app pay (PayReq) needs, signed MD5 with the stand-in merchant's API key. */
    private static JSONObject wechatAppOrder(JSONObject config, JSONObject order) throws Exception {
        byte[] nonce = new byte[16];
        RANDOM.nextBytes(nonce);
        Map<String, String> fields = new TreeMap<>();
        fields.put("appid", config.getString("wxAppId"));
        fields.put("partnerid", config.getString("wxMchId"));
        fields.put("prepayid", "wx" + order.getString("orderNo"));
        fields.put("noncestr", hex(nonce));
        fields.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        fields.put("package", "Sign=WXPay");
        StringBuilder content = new StringBuilder();
        for (Map.Entry<String, String> e : fields.entrySet()) {
            content.append(e.getKey()).append('=').append(e.getValue()).append('&');
        }
        content.append("key=").append(config.getString("wxApiKey"));
        byte[] md5 = MessageDigest.getInstance("MD5").digest(content.toString().getBytes(StandardCharsets.UTF_8));
        JSONObject reply = new JSONObject(true);
        reply.putAll(fields);
        reply.put("sign", hex(md5).toUpperCase());
        return reply;
    }

    private static synchronized KeyPair merchantKey() throws Exception {
        if (merchantKey == null) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            merchantKey = generator.generateKeyPair();
        }
        return merchantKey;
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
