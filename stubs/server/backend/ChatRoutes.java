/* Part of the backend stand-in (see BackendServer): the paths of one area of the app. */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * Messages: sending (stored, pushed to the receiver over the IM socket), picture and voice files
 * (stored under files/ and served), the online list, gifts (the catalogue and the sender's coin
 * balance "bei"), quick replies and red packets (paid from the sender's balance; their replies and history).
 */
public class ChatRoutes {
    /** A man without VIP may send this many messages to a woman who has not written to him. */
    static final String FREE_COUNT = "chatFreeCount";

    static void register(BackendServer s) {
        s.route("/v1/sendMsg.dx", req -> send(s, req.user, req.get("toUserId"), req.get("typeId"), req.get("content"),
                req.get("ext"), req.get("clientMsgId"), null));
        s.route("/v1/sendFileMsg.dx", req -> {
            String typeId = req.get("typeId");
            boolean picture = "10002".equals(typeId) || "90013".equals(typeId);
            boolean voice = "10003".equals(typeId) || "90012".equals(typeId);
            if (!picture && !voice) {
                return BackendServer.fail(400, "不支持的文件消息");
            }
            JSONObject refused = refuse(s, req.user, req.get("toUserId"));
            if (refused != null) {
                return refused;
            }
            String name = "upload-" + s.nextId() + (picture ? ".jpg" : ".amr");
            Files.write(new File(new File(BackendServer.DIR, "files"), name).toPath(), req.body);
            JSONObject ext = new JSONObject(true);
            ext.put("url", s.fileUrl(name));
            if (voice) {
                ext.put("length", number(req.get("length"), 0));
            }
            JSONObject reply = send(s, req.user, req.get("toUserId"), typeId, req.get("content"),
                    ext.toJSONString(), req.get("clientMsgId"), null);
            if (reply.getIntValue("status") == 1) {
                reply.put("url", ext.getString("url"));
            }
            return reply;
        });
        s.openRoute("/v1/getOnlineList.dx", req -> {
            JSONArray online = new JSONArray();
            String ids = req.get("userIds");
            if (ids != null && !ids.isEmpty()) {
                for (String id : ids.split(",")) {
                    if (s.online(id.trim())) {
                        online.add(id.trim());
                    }
                }
            }
            return BackendServer.ok().fluentPut("onlineList", online);
        });
        s.route("/v1/getGiftList.dx", req -> {
            JSONArray list = new JSONArray();
            for (Object o : s.table("gifts")) {
                list.add(giftView(s, (JSONObject) o));
            }
            return BackendServer.ok().fluentPut("giftList", list).fluentPut("bei", req.user.getIntValue("bei"));
        });
        s.route("/v1/giveGift.dx", req -> {
            JSONObject gift = gift(s, number(req.get("guid"), -1));
            if (gift == null) {
                return BackendServer.fail(404, "礼物不存在");
            }
            String to = req.get("toUserId");
            JSONObject refused = refuse(s, req.user, to);
            if (refused != null) {
                return refused;
            }
            int bei = req.user.getIntValue("bei");
            int price = gift.getIntValue("price");
            if (bei < price) {
                return BackendServer.fail(3001, "动心币不足，请先充值").fluentPut("bei", bei);
            }
            req.user.put("bei", bei - price);
            JSONObject receiver = s.user(to);
            receiver.put("points", receiver.getIntValue("points") + gift.getIntValue("point"));
            JSONObject view = giftView(s, gift);
            JSONObject ext = new JSONObject(true);
            ext.put("giftId", gift.getIntValue("guid"));
            ext.put("giftUrl", view.getString("showGiftImg"));
            ext.put("giftName", gift.getString("giftName"));
            ext.put("giftPrice", String.valueOf(price));
            store(s, req.user, to, "10009", "[礼物]" + gift.getString("giftName"), ext.toJSONString(), null);
            return BackendServer.ok().fluentPut("bei", bei - price);
        });
        s.route("/v1/getQuickReply.dx", req -> {
            JSONArray replies = req.user.getJSONArray("quickReplies");
            if (replies == null) {
                replies = s.table("quickReplies");
            }
            JSONObject reply = BackendServer.ok();
            for (int i = 0; i < 5 && i < replies.size(); i++) {
                reply.put("msg" + (i + 1), replies.getJSONObject(i));
            }
            return reply;
        });
        s.route("/v1/sendRecordMsg.dx", req -> {
            String redbagId = req.get("redbagId");
            JSONObject redbag = redbag(s, redbagId);
            if (redbag == null) {
                return BackendServer.fail(404, "红包不存在");
            }
            String me = req.user.getString("userId");
            if (!me.equals(redbag.getString("toUserId"))) {
                return BackendServer.fail(403, "这不是给你的红包");
            }
            JSONObject reply = send(s, req.user, req.get("toUserId"), "10001", req.get("content"), null, null,
                    "record" + req.get("type"));
            if (reply.getIntValue("status") != 1) {
                return reply;
            }
            JSONArray records = redbag.getJSONArray("records");
            boolean already = false;
            for (Object o : records) {
                already |= me.equals(((JSONObject) o).getString("userId"));
            }
            int redStatus = 0;
            if (!already && records.size() < redbag.getIntValue("count")) {
                JSONObject record = new JSONObject(true);
                record.put("userId", me);
                record.put("nickName", req.user.getString("nickName"));
                record.put("time", System.currentTimeMillis());
                records.add(record);
                req.user.put("bei", req.user.getIntValue("bei") + redbag.getIntValue("amount"));
                redStatus = 1;
            }
            return reply.fluentPut("redStatus", redStatus);
        });
        s.route("/v1/getRedbagHistory.dx", req -> {
            JSONObject redbag = redbag(s, req.get("redbagId"));
            if (redbag == null) {
                return BackendServer.fail(404, "红包不存在");
            }
            JSONArray records = redbag.getJSONArray("records");
            return BackendServer.ok().fluentPut("count", redbag.getIntValue("count"))
                    .fluentPut("remain", Math.max(0, redbag.getIntValue("count") - records.size()))
                    .fluentPut("records", records);
        });
    }

    /**
     * Checks and stores a message from user to toUserId and pushes it; answers the send reply
     * (msgId, sentTime, relation) or the refusal.
     */
    public static JSONObject send(BackendServer s, JSONObject user, String toUserId, String typeId, String content,
                           String ext, String clientMsgId, String source) {
        JSONObject refused = refuse(s, user, toUserId);
        if (refused != null) {
            return refused;
        }
        if (typeId == null || typeId.isEmpty()) {
            return BackendServer.fail(400, "消息类型为空");
        }
        if ((content == null || content.trim().isEmpty()) && ext == null) {
            return BackendServer.fail(400, "消息内容为空");
        }
        String me = user.getString("userId");
        boolean met = met(s, me, toUserId);
        if (poolMan(s, user) && !met && sentCount(s, me, toUserId) >= s.db.getIntValue(FREE_COUNT)) {
            JSONObject reply = BackendServer.fail(71, "免费消息已用完，开通会员继续畅聊");
            reply.put("status", -71);
            reply.put("relation", relation(s, user, toUserId, source));
            return reply;
        }
        if ("1008".equals(typeId)) {
            ext = newRedbag(s, user, toUserId, ext);
            if (ext == null) {
                return BackendServer.fail(3001, "动心币不足，请先充值").fluentPut("bei", user.getIntValue("bei"));
            }
        }
        JSONObject msg = store(s, user, toUserId, typeId, content, ext, clientMsgId);
        JSONObject reply = BackendServer.ok();
        reply.put("msgId", msg.getString("msgId"));
        reply.put("sentTime", msg.getLongValue("sendTime"));
        reply.put("relation", relation(s, user, toUserId, source));
        return reply;
    }

    /**
     * Stores a message in "messages" (the relation's source stays with the first one) and pushes
     * it to the receiver in the line format IMConnect reads. Answers the stored message.
     */
    public static JSONObject storeMessage(BackendServer s, JSONObject fromUser, String toUserId, String typeId,
                                          String content) {
        return store(s, fromUser, toUserId, typeId, content, null, null);
    }

    static JSONObject store(BackendServer s, JSONObject from, String to, String typeId, String content, String ext,
                            String clientMsgId) {
        JSONObject msg = new JSONObject(true);
        msg.put("msgId", clientMsgId == null || clientMsgId.isEmpty() ? String.valueOf(s.nextId()) : clientMsgId);
        msg.put("typeId", typeId);
        msg.put("from", from.getString("userId"));
        msg.put("to", to);
        msg.put("nickname", from.getString("nickName"));
        String icon = AccountRoutes.userView(s, from).getString("userIcon");
        msg.put("icon", icon);
        if ("10007".equals(typeId)) {
            msg.put("pic", icon);
        }
        msg.put("content", content);
        msg.put("sendTime", System.currentTimeMillis());
        if (ext != null) {
            msg.put("ext", ext);
        }
        s.table("messages").add(msg);
        s.push(to, msg);
        return msg;
    }

    /** The refusal of a message from user to toUserId, or null when it may go. */
    private static JSONObject refuse(BackendServer s, JSONObject user, String toUserId) {
        String me = user.getString("userId");
        if (toUserId == null || s.user(toUserId) == null || me.equals(toUserId)) {
            return BackendServer.fail(404, "用户不存在");
        }
        if (row(s.table("blacklist"), me, toUserId) != null) {
            return BackendServer.fail(2001, "该用户已被你屏蔽，发消息失败").fluentPut("status", -2001);
        }
        if (row(s.table("blacklist"), toUserId, me) != null) {
            return BackendServer.fail(2002, "对方已将你屏蔽，无法发送消息").fluentPut("status", -2002);
        }
        if (row(s.table("reports"), toUserId, me) != null) {
            return BackendServer.fail(2003, "对方已举报你，发消息失败").fluentPut("status", -2003);
        }
        return null;
    }

    /** A man who has not paid for VIP. */
    static boolean poolMan(BackendServer s, JSONObject user) {
        if (user.getIntValue("sex") != 0 || user.getIntValue("vipLevel") > 0) {
            return false;
        }
        String id = user.getString("userId");
        for (Object o : s.table("orders")) {
            JSONObject order = (JSONObject) o;
            if (id.equals(order.getString("userId")) && order.getBooleanValue("paid") && order.getIntValue("type") == 1) {
                return false;
            }
        }
        return true;
    }

    /** Whether other has ever written to me. */
    static boolean met(BackendServer s, String me, String other) {
        return sentCount(s, other, me) > 0;
    }

    private static int sentCount(BackendServer s, String from, String to) {
        int n = 0;
        for (Object o : s.table("messages")) {
            JSONObject m = (JSONObject) o;
            if (from.equals(m.getString("from")) && to.equals(m.getString("to"))) {
                n++;
            }
        }
        return n;
    }

    /** What the app keeps about the pair: source, free messages left, and whether they met. */
    private static JSONObject relation(BackendServer s, JSONObject user, String to, String source) {
        String me = user.getString("userId");
        JSONObject relation = new JSONObject(true);
        relation.put("source", source == null ? "chat" : source);
        relation.put("freeCount", Math.max(0, s.db.getIntValue(FREE_COUNT) - sentCount(s, me, to)));
        relation.put("meet", met(s, me, to) ? 1 : 0);
        return relation;
    }

    /**
     * Opens a red packet for a "1008" message, taking count x amount from the sender's balance: its
     * id goes into the message's ext. Answers null (nothing taken) when the balance is too low.
     */
    private static String newRedbag(BackendServer s, JSONObject from, String to, String ext) {
        JSONObject extObject = ext == null ? new JSONObject(true) : JSON.parseObject(ext);
        int count = Math.max(1, extObject.getIntValue("count"));
        int amount = Math.max(1, extObject.getIntValue("amount"));
        long left = from.getLongValue("bei") - (long) count * amount;
        if (left < 0) {
            return null;
        }
        from.put("bei", (int) left);
        JSONObject redbag = new JSONObject(true);
        redbag.put("redbagId", "rb" + s.nextId());
        redbag.put("fromUserId", from.getString("userId"));
        redbag.put("toUserId", to);
        redbag.put("count", count);
        redbag.put("amount", amount);
        redbag.put("records", new JSONArray());
        s.table("redbags").add(redbag);
        extObject.put("redbagId", redbag.getString("redbagId"));
        return extObject.toJSONString();
    }

    private static JSONObject redbag(BackendServer s, String redbagId) {
        for (Object o : s.table("redbags")) {
            if (((JSONObject) o).getString("redbagId").equals(redbagId)) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    private static JSONObject gift(BackendServer s, int guid) {
        for (Object o : s.table("gifts")) {
            if (((JSONObject) o).getIntValue("guid") == guid) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    /** A gift as the app sees it: its pictures as URLs. */
    private static JSONObject giftView(BackendServer s, JSONObject gift) {
        JSONObject v = new JSONObject(true);
        v.putAll(gift);
        for (String key : Arrays.asList("giftImg", "showGiftImg")) {
            String name = gift.getString(key);
            if (name != null && !name.startsWith("http")) {
                v.put(key, s.fileUrl(name));
            }
        }
        return v;
    }

    private static JSONObject row(JSONArray table, String userId, String targetId) {
        for (Object o : table) {
            JSONObject row = (JSONObject) o;
            if (userId.equals(row.getString("userId")) && targetId.equals(row.getString("targetId"))) {
                return row;
            }
        }
        return null;
    }

    private static int number(String v, int def) {
        try {
            return v == null ? def : Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
