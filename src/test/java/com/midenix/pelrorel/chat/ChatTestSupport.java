package com.midenix.pelrorel.chat;

import static com.midenix.pelrorel.TestSupport.app;
import static com.midenix.pelrorel.TestSupport.start;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.midenix.pelrorel.R;
import com.midenix.pelrorel.TestSupport;
import com.midenix.pelrorel.one.chat.OneChatNewActivity;
import com.midenix.pelrorel.util.IntentUtils;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

/**
 * What the chat tests share: opening a chat the way the app does (IntentUtils.toChat), reading the
 * rows the chat list shows, and acting as the partner on the backend stand-in.
 */
final class ChatTestSupport {
    static final String[] USERS = {"501", "504", "505"};
    private static final int[] BEI = {300, 120, 60};

    private ChatTestSupport() {
    }

    static BackendServer server() {
        try {
            return TestSupport.server();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Ends the activities the test started (TestSupport.destroyStarted). */
    static void destroyStarted() {
        TestSupport.destroyStarted();
        // close this test's IM socket and let the stand-in see it go before the next sign-in
        com.midenix.pelrorel.util.IMConnect.disconnect();
        long deadline = System.currentTimeMillis() + 5_000;
        BackendServer server = server();
        while (System.currentTimeMillis() < deadline
                && (server.online(USERS[0]) || server.online(USERS[1]) || server.online(USERS[2]))) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** Opens the chat with partnerId as the app does. */
    static OneChatNewActivity openChat(String partnerId) throws Exception {
        BackendServer server = TestSupport.server();
        JSONObject partner = server.user(partnerId);
        IntentUtils.toChat(app(), partnerId, server.fileUrl(partner.getString("userIcon")),
                partner.getString("nickName"), null);
        OneChatNewActivity chat = start(OneChatNewActivity.class, shadowOf(app()).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idle();
        return chat;
    }

    static ListView list(Activity chat) {
        return (ListView) chat.findViewById(R.id.chat_listview);
    }

    /** The texts of the visible rows' views with this id, top to bottom. */
    static List<String> texts(Activity chat, int id) {
        ListView list = list(chat);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 4000);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            collect(list.getChildAt(i), id, out);
        }
        return out;
    }

    private static void collect(View view, int id, List<String> out) {
        if (view.getId() == id && view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), id, out);
            }
        }
    }

    /** The first visible row view holding a visible view with this id. */
    static View rowView(Activity chat, int id) {
        texts(chat, id);
        ListView list = list(chat);
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i).findViewById(id);
            if (v != null && v.getVisibility() == View.VISIBLE) {
                return v;
            }
        }
        return null;
    }

    /** The partner sends a message to the signed-in user through the stand-in. */
    static JSONObject partnerSends(String from, String to, String typeId, String content, String ext) throws Exception {
        BackendServer server = TestSupport.server();
        synchronized (server) {
            return backend.ChatRoutes.send(server, server.user(from), to, typeId, content, ext, null, null);
        }
    }

    /** The stand-in's messages from one user to another, oldest first. */
    static List<JSONObject> serverMessages(String from, String to) {
        BackendServer server = server();
        List<JSONObject> out = new ArrayList<>();
        synchronized (server) {
            for (Object o : server.table("messages")) {
                JSONObject m = (JSONObject) o;
                if (from.equals(m.getString("from")) && to.equals(m.getString("to"))) {
                    out.add(m);
                }
            }
        }
        return out;
    }

    static void block(String blocker, String blocked) throws Exception {
        BackendServer server = TestSupport.server();
        synchronized (server) {
            JSONObject row = new JSONObject(true);
            row.put("userId", blocker);
            row.put("targetId", blocked);
            row.put("time", System.currentTimeMillis());
            server.table("blacklist").add(row);
        }
    }

    /** Leaves the stand-in's store as the seed had it for the users these tests use. */
    static void resetServer() throws Exception {
        BackendServer server = TestSupport.server();
        synchronized (server) {
            for (String table : new String[]{"messages", "blacklist", "reports"}) {
                JSONArray rows = server.table(table);
                rows.removeIf(o -> {
                    JSONObject r = (JSONObject) o;
                    return mine(r.getString("from")) || mine(r.getString("to"))
                            || mine(r.getString("userId")) || mine(r.getString("targetId"));
                });
            }
            server.table("redbags").clear();
            for (int i = 0; i < USERS.length; i++) {
                server.user(USERS[i]).put("bei", BEI[i]);
            }
        }
    }

    private static boolean mine(String id) {
        for (String u : USERS) {
            if (u.equals(id)) {
                return true;
            }
        }
        return false;
    }
}
