/*
 * Part of the backend stand-in (see BackendServer): the paths of my space — self-introduction,
 * nickname and profile fields (stored on the user, so user info returns them), album uploads and
 * deletes (the "photos" table that the photo lists read), the avatar upload and feedback.
 * Uploaded bytes are written under stubs/server/files (served at /files/) and removed when the
 * process ends.
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

class SpaceRoutes {
    /** Longest nickname and self-introduction the app lets one type. */
    static final int MAX_NICK = 7;
    static final int MAX_SIGN = 40;

    static void register(BackendServer s) {
        s.route("/space/updateUserSign.dx", req -> {
            String sign = trim(req.get("sign"));
            if (sign.isEmpty()) {
                return BackendServer.fail(2001, "内容不能为空");
            }
            if (sign.length() > MAX_SIGN) {
                return BackendServer.fail(2002, "自我介绍最多" + MAX_SIGN + "个字");
            }
            req.user.put("sign", sign);
            return BackendServer.ok();
        });
        s.route("/space/updateUserInfo.dx", req -> {
            // check everything first, so a bad field changes nothing
            JSONObject change = new JSONObject(true);
            if (req.get("nickName") != null) {
                String nick = trim(req.get("nickName"));
                if (nick.isEmpty()) {
                    return BackendServer.fail(2101, "昵称不能为空");
                }
                if (nick.length() > MAX_NICK) {
                    return BackendServer.fail(2102, "昵称最多" + MAX_NICK + "个字");
                }
                change.put("nickName", nick);
            }
            int occupationId = intParam(req, "occupationId");
            if (occupationId > 0) {
                String name = nth(s, "occupations", occupationId);
                if (name == null) {
                    return BackendServer.fail(2103, "没有这个职业");
                }
                change.put("occupationId", occupationId);
                change.put("occupation", name);
            }
            int educationId = intParam(req, "eductionId");
            if (educationId > 0) {
                String name = nth(s, "educations", educationId);
                if (name == null) {
                    return BackendServer.fail(2104, "没有这个学历");
                }
                change.put("educationId", educationId);
                change.put("education", name);
            }
            if (req.get("affective") != null) {
                String affective = trim(req.get("affective"));
                if (!s.table("emotions").contains(affective)) {
                    return BackendServer.fail(2105, "没有这个情感状况");
                }
                change.put("affective", affective);
            }
            int height = intParam(req, "height");
            if (height > 0) {
                if (height < 100 || height > 250) {
                    return BackendServer.fail(2106, "身高不在范围内");
                }
                change.put("height", height);
            }
            int weight = intParam(req, "weight");
            if (weight > 0) {
                if (weight < 30 || weight > 200) {
                    return BackendServer.fail(2107, "体重不在范围内");
                }
                change.put("weight", weight);
            }
            for (String key : new String[]{"provinceId", "cityId", "purposeId", "homeTownPID", "homeTownCID",
                    "industryId", "incomeId", "figureId", "nationId"}) {
                int v = intParam(req, key);
                if (v > 0) {
                    change.put(key, v);
                }
            }
            if (req.get("birthday") != null && !trim(req.get("birthday")).isEmpty()) {
                change.put("birthday", trim(req.get("birthday")));
            }
            if (change.isEmpty()) {
                return BackendServer.fail(2100, "没有要修改的资料");
            }
            req.user.putAll(change);
            JSONObject o = BackendServer.ok();
            o.put("userView", AccountRoutes.userView(s, req.user));
            return o;
        });
        s.route("/space/uploadPhoto.dx", req -> {
            String ext = imageType(req.body);
            if (ext == null) {
                return BackendServer.fail(2201, "请上传JPG或PNG图片");
            }
            JSONObject p = new JSONObject(true);
            p.put("_id", s.nextId());
            p.put("userId", req.user.getString("userId"));
            p.put("image", saveFile(s, req.body, ext));
            p.put("createTime", System.currentTimeMillis());
            p.put("desc", "");
            s.table("photos").add(p);
            JSONObject photo = new JSONObject(true);
            photo.put("_id", p.getLongValue("_id"));
            photo.put("userId", p.getString("userId"));
            photo.put("imagePath", s.fileUrl(p.getString("image")));
            photo.put("createTime", p.getLongValue("createTime"));
            photo.put("desc", "");
            JSONObject o = BackendServer.ok();
            o.put("photo", photo);
            return o;
        });
        s.route("/space/deletePhoto.dx", req -> {
            long id = longParam(req, "photoId");
            JSONArray photos = s.table("photos");
            for (int i = 0; i < photos.size(); i++) {
                JSONObject p = photos.getJSONObject(i);
                if (p.getLongValue("_id") == id && req.user.getString("userId").equals(p.getString("userId"))) {
                    photos.remove(i);
                    return BackendServer.ok();
                }
            }
            return BackendServer.fail(2301, "照片不存在");
        });
        s.route("/space/uploadUserIcon.dx", req -> {
            String ext = imageType(req.body);
            if (ext == null) {
                return BackendServer.fail(2201, "请上传JPG或PNG图片");
            }
            String name = saveFile(s, req.body, ext);
            req.user.put("userIcon", name);
            req.user.put("iconStatus", 1);
            JSONObject o = BackendServer.ok();
            o.put("userIcon", s.fileUrl(name));
            return o;
        });
        s.route("/space/feedback.dx", req -> {
            String content = trim(req.get("content"));
            if (content.isEmpty()) {
                return BackendServer.fail(2401, "内容不能为空");
            }
            JSONObject f = new JSONObject(true);
            f.put("userId", req.user.getString("userId"));
            f.put("content", content);
            f.put("time", System.currentTimeMillis());
            s.table("feedback").add(f);
            return BackendServer.ok();
        });
    }

    /**
     * Pushes a notice from one user to another over the IM socket, in the shape IMConnect stores in
     * the notify table: typeId "100013" (someone looked at you, notice type "2") or "100053" (someone
     * likes you, notice type "1").
     */
    static void pushNotice(BackendServer s, JSONObject from, String toUserId, String typeId, String title) {
        JSONObject n = new JSONObject(true);
        n.put("msgId", "n" + s.nextId());
        n.put("typeId", typeId);
        n.put("from", from.getString("userId"));
        n.put("to", toUserId);
        n.put("nickname", from.getString("nickName"));
        n.put("icon", AccountRoutes.userView(s, from).getString("userIcon"));
        n.put("title", title);
        n.put("content", from.getString("nickName") + title);
        n.put("sendTime", System.currentTimeMillis());
        s.push(toUserId, n);
    }

    /**
     * Stores uploaded bytes as stubs/server/files/up_<id>.<ext> (deleted when the process ends) and
     * answers the file name, which s.fileUrl(name) serves.
     */
    static String saveFile(BackendServer s, byte[] bytes, String ext) throws IOException {
        File dir = new File(BackendServer.DIR, "files");
        dir.mkdirs();
        String name = "up_" + s.nextId() + "." + ext;
        File f = new File(dir, name);
        Files.write(f.toPath(), bytes);
        f.deleteOnExit();
        return name;
    }

    /** "jpg" or "png" by the bytes' signature, else null. */
    static String imageType(byte[] b) {
        if (b == null || b.length < 4) {
            return null;
        }
        if ((b[0] & 0xff) == 0xFF && (b[1] & 0xff) == 0xD8) {
            return "jpg";
        }
        if ((b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') {
            return "png";
        }
        return null;
    }

    /** The id-th (1-based) entry of a list table, or null. */
    private static String nth(BackendServer s, String table, int id) {
        JSONArray list = s.table(table);
        return id >= 1 && id <= list.size() ? list.getString(id - 1) : null;
    }

    private static int intParam(BackendServer.Request req, String key) {
        try {
            return Integer.parseInt(trim(req.get(key)));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static long longParam(BackendServer.Request req, String key) {
        try {
            return Long.parseLong(trim(req.get(key)));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static String trim(String v) {
        return v == null ? "" : v.trim();
    }
}
