/*
 * Part of the backend stand-in (see BackendServer): the paths of discover — the recommend list,
 * another user's detail, photos and Q&A interactions, block / unblock and report (stored in the
 * "blacklist" and "reports" tables), and say hi (the greeting is stored as a message to that user
 * and pushed to them).
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

class DiscoverRoutes {
    private static final Random RANDOM = new Random();

    static void register(BackendServer s) {
        s.route("/v1/getRecommendUsers.dx", req -> {
            String me = req.user.getString("userId");
            int page = Math.max(1, number(req.get("page"), 1));
            int pageSize = 20;
            List<JSONObject> others = new ArrayList<>();
            for (Object o : s.table("users")) {
                JSONObject u = (JSONObject) o;
                if (!me.equals(u.getString("userId"))) {
                    others.add(u);
                }
            }
            JSONArray list = new JSONArray();
            for (int i = (page - 1) * pageSize; i < others.size() && i < page * pageSize; i++) {
                list.add(oneUser(s, others.get(i)));
            }
            JSONObject o = BackendServer.ok();
            o.put("userList", list);
            return o;
        });
        s.route("/v1/getUserDetail.dx", req -> {
            JSONObject u = target(s, req);
            if (u == null) {
                return BackendServer.fail(404, "用户不存在");
            }
            JSONObject v = AccountRoutes.userView(s, u);
            String voice = u.getString("voice");
            if (voice != null && !voice.isEmpty() && !voice.startsWith("http")) {
                v.put("voice", s.fileUrl(voice));
            }
            v.put("online", s.online(u.getString("userId")) ? 0 : 1);
            if (!req.user.getString("userId").equals(u.getString("userId"))) {
                SpaceRoutes.pushNotice(s, req.user, u.getString("userId"), "100013", "看过你");
            }
            JSONObject o = BackendServer.ok();
            o.put("userView", v);
            return o;
        });
        s.route("/v1/getUserPhotos.dx", req -> {
            JSONObject u = target(s, req);
            if (u == null) {
                return BackendServer.fail(404, "用户不存在");
            }
            String uid = u.getString("userId");
            List<JSONObject> rows = new ArrayList<>();
            for (Object o : s.table("photos")) {
                JSONObject p = (JSONObject) o;
                if (uid.equals(p.getString("userId"))) {
                    rows.add(p);
                }
            }
            rows.sort((a, b) -> Long.compare(b.getLongValue("createTime"), a.getLongValue("createTime")));
            JSONArray photos = new JSONArray();
            for (JSONObject p : rows) {
                String image = p.getString("image");
                String url = image != null && image.startsWith("http") ? image : s.fileUrl(image);
                JSONObject b = new JSONObject(true);
                b.put("_id", p.getLongValue("_id"));
                b.put("userId", uid);
                b.put("imagePath", url);
                b.put("smallImagePath", url);
                b.put("createTime", p.getLongValue("createTime"));
                b.put("desc", p.getString("desc"));
                photos.add(b);
            }
            JSONObject o = BackendServer.ok();
            o.put("photos", photos);
            return o;
        });
        s.route("/v1/getInteraction.dx", req -> {
            JSONObject u = target(s, req);
            if (u == null) {
                return BackendServer.fail(404, "用户不存在");
            }
            String uid = u.getString("userId");
            JSONArray interactions = new JSONArray();
            for (Object o : s.table("answers")) {
                JSONObject a = (JSONObject) o;
                if (!uid.equals(a.getString("userId"))) {
                    continue;
                }
                JSONObject q = question(s, a.getIntValue("questionId"));
                if (q == null) {
                    continue;
                }
                JSONArray checked = a.getJSONArray("checked");
                JSONArray answerList = new JSONArray();
                JSONArray options = q.getJSONArray("answers");
                for (int i = 0; i < options.size(); i++) {
                    JSONObject answer = new JSONObject(true);
                    answer.put("name", options.getString(i));
                    answer.put("checked", checked != null && checked.contains(i) ? 1 : 0);
                    answerList.add(answer);
                }
                JSONObject item = new JSONObject(true);
                item.put("name", q.getString("name"));
                item.put("answerList", answerList);
                interactions.add(item);
            }
            JSONObject o = BackendServer.ok();
            o.put("answerInteraction", interactions);
            return o;
        });
        s.route("/v1/getRelationShipStatus.dx", req -> {
            String me = req.user.getString("userId");
            String to = String.valueOf(req.get("toUserId"));
            JSONObject o = BackendServer.ok();
            o.put("isBlackList", find(s.table("blacklist"), me, to) != null ? 1 : 0);
            o.put("isReport", find(s.table("reports"), me, to) != null ? 1 : 0);
            return o;
        });
        s.route("/v1/pullBlack.dx", req -> {
            String me = req.user.getString("userId");
            JSONObject u = target(s, req);
            if (u == null || me.equals(u.getString("userId"))) {
                return BackendServer.fail(404, "用户不存在");
            }
            String to = u.getString("userId");
            JSONArray blacklist = s.table("blacklist");
            if ("1".equals(req.get("type"))) {
                if (find(blacklist, me, to) == null) {
                    JSONObject row = new JSONObject(true);
                    row.put("userId", me);
                    row.put("targetId", to);
                    row.put("time", System.currentTimeMillis());
                    blacklist.add(row);
                }
            } else if ("0".equals(req.get("type"))) {
                JSONObject row;
                while ((row = find(blacklist, me, to)) != null) {
                    blacklist.remove(row);
                }
            } else {
                return BackendServer.fail(400, "参数错误");
            }
            return BackendServer.ok();
        });
        s.route("/v1/report.dx", req -> {
            String me = req.user.getString("userId");
            JSONObject u = target(s, req);
            if (u == null || me.equals(u.getString("userId"))) {
                return BackendServer.fail(404, "用户不存在");
            }
            int reason = number(req.get("type"), 0);
            if (reason < 1 || reason > 6) {
                return BackendServer.fail(400, "请选择举报原因");
            }
            String to = u.getString("userId");
            if (find(s.table("reports"), me, to) != null) {
                return BackendServer.fail(409, "你已举报过该用户");
            }
            JSONObject row = new JSONObject(true);
            row.put("userId", me);
            row.put("targetId", to);
            row.put("reason", reason);
            row.put("nickName", req.get("nickName"));
            row.put("time", System.currentTimeMillis());
            s.table("reports").add(row);
            return BackendServer.ok();
        });
        s.route("/v1/sayHi.dx", req -> {
            String me = req.user.getString("userId");
            JSONObject u = target(s, req);
            if (u == null || me.equals(u.getString("userId"))) {
                return BackendServer.fail(404, "用户不存在");
            }
            String to = u.getString("userId");
            if (find(s.table("blacklist"), me, to) != null) {
                return BackendServer.fail(2001, "该用户已被你屏蔽，无法打招呼");
            }
            if (find(s.table("blacklist"), to, me) != null) {
                return BackendServer.fail(2002, "对方已将你屏蔽，无法打招呼");
            }
            String content = req.get("content");
            if (content == null || content.trim().isEmpty()) {
                JSONArray greetings = s.table("greetings");
                content = greetings.getString(RANDOM.nextInt(greetings.size()));
            }
            int giftId = number(req.get("giftId"), 0);
            JSONObject gift = null;
            if (giftId > 0) {
                for (Object o : s.table("gifts")) {
                    if (((JSONObject) o).getIntValue("guid") == giftId) {
                        gift = (JSONObject) o;
                    }
                }
                if (gift == null) {
                    return BackendServer.fail(404, "礼物不存在");
                }
            }
            JSONObject msg = storeGreeting(s, req.user, to, content, gift);
            SpaceRoutes.pushNotice(s, req.user, to, "100053", "喜欢你");
            msg.put("source", number(req.get("from"), 0));
            JSONObject o = BackendServer.ok();
            o.put("msgId", msg.getString("msgId"));
            o.put("typeId", msg.getString("typeId"));
            o.put("content", msg.getString("content"));
            o.put("ext", msg.getString("ext"));
            o.put("sentTime", msg.getLongValue("sendTime"));
            o.put("receiverNickName", u.getString("nickName"));
            o.put("receiverIcon", AccountRoutes.userView(s, u).getString("userIcon"));
            return o;
        });
    }

    /**
     * Stores the greeting as a message from the sender to the user and pushes it to them (through
     * ChatRoutes, as chat messages are): a text greeting, or with a gift a free gift message.
     */
    private static JSONObject storeGreeting(BackendServer s, JSONObject from, String to, String content,
                                            JSONObject gift) {
        if (gift == null) {
            return ChatRoutes.storeMessage(s, from, to, "10001", content);
        }
        JSONObject ext = new JSONObject(true);
        ext.put("giftId", gift.getIntValue("guid"));
        String image = gift.getString("showGiftImg");
        ext.put("giftUrl", image == null || image.startsWith("http") ? image : s.fileUrl(image));
        ext.put("giftName", gift.getString("giftName"));
        ext.put("giftPrice", "0");
        ext.put("greeting", content);
        return ChatRoutes.store(s, from, to, "10009", "[礼物]" + gift.getString("giftName"), ext.toJSONString(), null);
    }

    /** The recommend card of a user; online 0 means the user's IM socket is open. */
    private static JSONObject oneUser(BackendServer s, JSONObject u) {
        JSONObject v = AccountRoutes.userView(s, u);
        JSONObject o = new JSONObject(true);
        o.put("userId", u.getString("userId"));
        o.put("userIcon", v.getString("userIcon"));
        o.put("nickName", u.getString("nickName"));
        o.put("city", u.getString("city"));
        o.put("age", u.getIntValue("age"));
        o.put("sex", u.getIntValue("sex"));
        o.put("online", s.online(u.getString("userId")) ? 0 : 1);
        o.put("interest", u.getJSONArray("interest") == null ? new JSONArray() : u.getJSONArray("interest"));
        return o;
    }

    /** The user named by "toUserId", or the signed-in user when none is given. */
    private static JSONObject target(BackendServer s, BackendServer.Request req) {
        String to = req.get("toUserId");
        return to == null || to.isEmpty() ? req.user : s.user(to);
    }

    private static JSONObject question(BackendServer s, int id) {
        for (Object o : s.table("questions")) {
            if (((JSONObject) o).getIntValue("questionId") == id) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    /** The row of table whose userId and targetId match, or null. */
    private static JSONObject find(JSONArray table, String userId, String targetId) {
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
