package com.midenix.pelrorel.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.flyup.utils.UserPreference;
import com.midenix.pelrorel.TestSupport;
import com.midenix.pelrorel.dao.ContactsDao;
import com.midenix.pelrorel.dao.MessageDao;
import com.midenix.pelrorel.dao.NotifyContract;
import com.midenix.pelrorel.model.bean.Chat;
import com.midenix.pelrorel.model.bean.MessageBean;
import com.midenix.pelrorel.model.bean.MessageInboxBean;
import com.midenix.pelrorel.one.chat.OnePhoneStrategyActivity;
import com.midenix.pelrorel.util.IMConnect;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import backend.BackendServer;

/**
 * The IM push: signing a user in opens the push socket to the running stand-in; a pushed chat
 * line is stored with its conversation, a notice line in the notify table, and a call line
 * (MSG_PHONE) starts the incoming-call screen.
 */
@RunWith(RobolectricTestRunner.class)
public class IMConnectTest {
    private static final String ME = "505";
    private static BackendServer server;
    private Application app;

    @BeforeClass
    public static void startBackend() throws Exception {
        TestSupport.reset();
        server = TestSupport.server();
    }

    @Before
    public void signIn() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TestSupport.forgetOpenHelper();
        String token = "im-test-" + System.nanoTime();
        server.user(ME).put("token", token);
        // the user change opens the push connection (MyApplication.onUserChange)
        UserPreference.setUser(ME, token);
        TestSupport.idleUntil(() -> server.online(ME));
    }

    @After
    public void signOut() throws Exception {
        IMConnect.disconnect();
        TestSupport.idleUntil(() -> !server.online(ME));
        UserPreference.setUser("", "");
    }

    private static JSONObject line(String msgId, String typeId, String from, String content) {
        JSONObject o = new JSONObject();
        o.put("msgId", msgId);
        o.put("typeId", typeId);
        o.put("from", from);
        o.put("to", ME);
        o.put("nickname", "Leo");
        o.put("icon", server.fileUrl("u1.png"));
        o.put("content", content);
        o.put("sendTime", System.currentTimeMillis());
        return o;
    }

    @Test
    public void aPushedMessageIsStoredWithItsConversation() throws Exception {
        server.push(ME, line("push-1", "10001", "501", "hello from Leo"));
        // the message row is written first, then its conversation row
        TestSupport.idleUntil(() -> MessageDao.sum(app.getContentResolver(), "501", 0).size() == 1
                && ContactsDao.queryAll().size() == 1);
        MessageBean stored = MessageDao.sum(app.getContentResolver(), "501", 0).get(0);
        assertEquals("push-1", stored.getMsgId());
        assertEquals("hello from Leo", stored.getContent());
        assertEquals("501", stored.getSendId());
        assertEquals(ME, stored.getReceiveId());
        assertEquals(false, stored.getIsCreateByMyself());

        List<MessageInboxBean> inbox = ContactsDao.queryAll();
        assertEquals(1, inbox.size());
        assertEquals("501", inbox.get(0).getUserId());
        assertEquals("Leo", inbox.get(0).getNickName());
        assertEquals(1, inbox.get(0).getUreadCount());
    }

    @Test
    public void aPushedNoticeGoesToTheNotifyTable() throws Exception {
        JSONObject like = line("notice-1", "100053", "502", "liked your post");
        server.push(ME, like);
        TestSupport.idleUntil(() -> NotifyContract.findCountByReadState(app, "0", "1") == 1);
        assertEquals("liked your post", NotifyContract.findAllByGroupType(app, "0", 50).get(0).getContent());
        assertEquals(0, ContactsDao.queryAll().size());
    }

    @Test
    public void aPushedCallStartsTheIncomingCallScreen() throws Exception {
        JSONObject call = line("call-1", "10007", "506", "");
        call.put("pic", server.fileUrl("u6_p1.png"));
        server.push(ME, call);
        TestSupport.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(OnePhoneStrategyActivity.class.getName(), started.getComponent().getClassName());
        Chat chat = started.getParcelableExtra("chat");
        assertNotNull(chat);
        assertEquals("506", chat.getFrom());
        assertEquals("Leo", chat.getNickname());
        assertEquals(server.fileUrl("u6_p1.png"), chat.getPic());
        // a call is not a chat message
        assertEquals(0, MessageDao.sum(app.getContentResolver(), "506", 0).size());
    }
}
