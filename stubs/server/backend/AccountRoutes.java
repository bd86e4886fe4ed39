/*
 * Part of the backend stand-in (see BackendServer): the paths of sign-in and home — device
 * activation, registration's step 0, register, login (checks the password, issues a token) and the
 * signed-in user's profile.
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.UUID;

class AccountRoutes {
    static void register(BackendServer s) {
        s.openRoute("/v1/activate.dx", req -> {
            JSONObject a = new JSONObject(true);
            a.put("device", req.get("device"));
            a.put("os", req.get("os"));
            a.put("version", req.get("version"));
            a.put("fid", req.get("fid"));
            a.put("packageName", req.get("packageName"));
            a.put("time", System.currentTimeMillis());
            s.table("activations").add(a);
            return BackendServer.ok();
        });
        s.openRoute("/v1/step0.dx", req -> {
            // suggests a nickname no user has yet
            int n = s.table("users").size() + 1;
            while (nickTaken(s, "新用户" + n)) {
                n++;
            }
            JSONObject o = BackendServer.ok();
            o.put("nickName", "新用户" + n);
            return o;
        });
        s.openRoute("/v1/regist.dx", req -> {
            String nickName = trim(req.get("nickName"));
            String sex = trim(req.get("sex"));
            String password = trim(req.get("password"));
            if (nickName.isEmpty()) {
                return BackendServer.fail(1101, "请填写昵称");
            }
            if (!"0".equals(sex) && !"1".equals(sex)) {
                return BackendServer.fail(1102, "请选择性别");
            }
            if (password.length() < 6) {
                return BackendServer.fail(1103, "密码至少6位");
            }
            String mobileNo = trim(req.get("mobileNo"));
            if (!mobileNo.isEmpty() && !mobileNo.matches("1\\d{10}")) {
                return BackendServer.fail(1104, "手机号格式不正确");
            }
            for (Object o : s.table("users")) {
                if (!mobileNo.isEmpty() && mobileNo.equals(((JSONObject) o).getString("mobileNo"))) {
                    return BackendServer.fail(1105, "该手机号已注册");
                }
            }
            JSONObject u = new JSONObject(true);
            long id = s.nextId();
            u.put("userId", String.valueOf(id));
            u.put("abGroup", String.valueOf("ABC".charAt((int) (id % 3))));
            u.put("mobileNo", mobileNo);
            u.put("password", password);
            u.put("nickName", nickName);
            u.put("sex", Integer.parseInt(sex));
            u.put("age", 0);
            u.put("city", "");
            u.put("sign", "");
            u.put("vipLevel", 0);
            u.put("userIcon", "");
            u.put("iconStatus", 0);
            u.put("interest", new JSONArray());
            u.put("createTime", System.currentTimeMillis());
            s.table("users").add(u);
            return signedIn(s, u);
        });
        s.openRoute("/v1/login.dx", req -> {
            String account = trim(req.get("account"));
            String password = trim(req.get("password"));
            if (account.isEmpty() || password.isEmpty()) {
                return BackendServer.fail(1001, "请输入账号和密码");
            }
            JSONObject u = null;
            for (Object o : s.table("users")) {
                JSONObject x = (JSONObject) o;
                if (account.equals(x.getString("userId")) || account.equals(x.getString("mobileNo"))) {
                    u = x;
                    break;
                }
            }
            if (u == null) {
                return BackendServer.fail(1002, "账号不存在");
            }
            if (!password.equals(u.getString("password"))) {
                return BackendServer.fail(1003, "密码错误");
            }
            return signedIn(s, u);
        });
        s.route("/v1/getUserInfo.dx", req -> {
            JSONObject o = BackendServer.ok();
            o.put("userView", userView(s, req.user));
            return o;
        });
    }

    /** The user as the app sees it: no password or token, the icon as a URL. */
    static JSONObject userView(BackendServer s, JSONObject user) {
        JSONObject v = new JSONObject(true);
        v.putAll(user);
        v.remove("password");
        v.remove("token");
        String icon = user.getString("userIcon");
        if (icon != null && !icon.isEmpty() && !icon.startsWith("http")) {
            v.put("userIcon", s.fileUrl(icon));
        }
        return v;
    }

    /** Issues a new token to the user and answers its id, token and profile. */
    private static JSONObject signedIn(BackendServer s, JSONObject u) {
        u.put("token", UUID.randomUUID().toString().replace("-", ""));
        u.put("loginTime", System.currentTimeMillis());
        JSONObject o = BackendServer.ok();
        o.put("userId", u.getString("userId"));
        o.put("token", u.getString("token"));
        o.put("userView", userView(s, u));
        return o;
    }

    private static boolean nickTaken(BackendServer s, String nick) {
        for (Object o : s.table("users")) {
            if (nick.equals(((JSONObject) o).getString("nickName"))) {
                return true;
            }
        }
        return false;
    }

    private static String trim(String v) {
        return v == null ? "" : v.trim();
    }
}
