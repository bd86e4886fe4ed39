/* Part of the backend stand-in (see BackendServer): the paths of one area of the app. */
package backend;

import com.alibaba.fastjson.JSONObject;

import java.util.HashSet;
import java.util.Set;

/** Dialogs and tasks: the novice-task status, computed from what the store holds about the user. */
class MiscRoutes {
    static void register(BackendServer s) {
        s.route("/confidante/getNoviceTaskStatus.dx", req -> {
            JSONObject user = req.user;
            String me = user.getString("userId");
            int dataComplete = profileComplete(user) ? 1 : 0;
            int dynamic = hasPhoto(s, me) ? 1 : 0;
            // Conversations in the order their messages were stored: who wrote first, who answered.
            Set<String> wroteTo = new HashSet<>();
            Set<String> wroteMe = new HashSet<>();
            boolean greeted = false;
            boolean gotReply = false;
            boolean replied = false;
            for (Object o : s.table("messages")) {
                JSONObject m = (JSONObject) o;
                String from = sender(m);
                String to = receiver(m);
                if (me.equals(from)) {
                    if (!wroteMe.contains(to)) {
                        greeted = true;
                    } else {
                        replied = true;
                    }
                    wroteTo.add(to);
                } else if (me.equals(to)) {
                    if (wroteTo.contains(from) && !wroteMe.contains(from)) {
                        gotReply = true;
                    }
                    wroteMe.add(from);
                }
            }
            JSONObject o = BackendServer.ok();
            o.put("isDataComplete", dataComplete);
            o.put("hasDate", gotReply ? 1 : 0);
            o.put("hasDynamic", dynamic);
            o.put("hasHi", greeted ? 1 : 0);
            o.put("hasAutoReply", replied ? 1 : 0);
            o.put("allFinish", dataComplete == 1 && dynamic == 1 && greeted && gotReply && replied ? 1 : 0);
            return o;
        });
    }

    /** The fields the my-space page edits are all filled: avatar, nickname, self-intro and the profile. */
    static boolean profileComplete(JSONObject user) {
        for (String key : new String[]{"userIcon", "nickName", "sign", "occupation", "education", "affective"}) {
            String v = user.getString(key);
            if (v == null || v.trim().isEmpty()) {
                return false;
            }
        }
        return user.getIntValue("height") > 0 && user.getIntValue("weight") > 0;
    }

    static boolean hasPhoto(BackendServer s, String userId) {
        for (Object o : s.table("photos")) {
            if (userId.equals(((JSONObject) o).getString("userId"))) {
                return true;
            }
        }
        return false;
    }

    /** Chat rows carry "from"/"to"; greetings from the detail screen carry "sendId"/"receiveId". */
    private static String sender(JSONObject m) {
        return m.containsKey("sendId") ? m.getString("sendId") : m.getString("from");
    }

    private static String receiver(JSONObject m) {
        return m.containsKey("receiveId") ? m.getString("receiveId") : m.getString("to");
    }
}
