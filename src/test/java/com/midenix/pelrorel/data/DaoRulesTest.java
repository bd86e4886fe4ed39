/*
 * Robolectric tests that call the message, conversation, signed-in-user and notice stores directly
 * and check both the stored rows and which content URIs each write announces. One ContentObserver
 * appends every URI it is told of to a shared list. Tests clear that list before the step whose
 * announcements they check. Before each test, TestSupport.forgetOpenHelper runs and ME is set in
 * UserPreference as the signed-in user. The IM connection is closed in both setUp and tearDown.
 */
package com.midenix.pelrorel.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentResolver;
import android.database.ContentObserver;
import android.net.Uri;

import com.flyup.utils.UserPreference;
import com.midenix.pelrorel.TestSupport;
import com.midenix.pelrorel.dao.ContactsDao;
import com.midenix.pelrorel.dao.MessageDao;
import com.midenix.pelrorel.dao.NotifyContract;
import com.midenix.pelrorel.dao.OnePeanutContract;
import com.midenix.pelrorel.model.bean.MessageBean;
import com.midenix.pelrorel.model.bean.MessageInboxBean;
import com.midenix.pelrorel.model.bean.NotifyCommonObj;
import com.midenix.pelrorel.model.bean.User;
import com.midenix.pelrorel.util.IMConnect;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The DAO rules the message jobs rest on: an insert announces INSERT_URI/&lt;partner&gt; and keeps the
 * conversation row (INSERT_URI when new, UPDATE_URI after), queryAfter(...) is oldest first, the newest
 * signed-in user is found again, notices are counted by kind.
 */
@RunWith(RobolectricTestRunner.class)
public class DaoRulesTest {
    private static final String ME = "504";
    private static final String PARTNER = "501";

    private Application app;
    private ContentResolver resolver;
    private final List<Uri> seen = new ArrayList<>();
    /**
     * With a null Handler the callback is not posted to a looper, and the tests read seen right
     * after each DAO call returns.
     */
    private final ContentObserver observer = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            // Arrival order is kept, because some asserts check the last entry and others the
            // first.
            seen.add(uri);
        }
    };

    @BeforeClass
    public static void startBackend() throws Exception {
        // the IM settings point at the stand-in (a user change opens the push connection)
        TestSupport.reset();
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TestSupport.forgetOpenHelper();
        // The token is one the backend does not know, so signing in as ME here authenticates
        // nothing on the server.
        UserPreference.setUser(ME, "token-not-on-the-server");
        IMConnect.disconnect();
        resolver = app.getContentResolver();
        // registered as the chat and the inbox register: exact URIs, no descendants
        resolver.registerContentObserver(Uri.withAppendedPath(MessageDao.INSERT_URI, PARTNER), false, observer);
        resolver.registerContentObserver(MessageDao.UPDATE_URI, false, observer);
        resolver.registerContentObserver(ContactsDao.INSERT_URI, false, observer);
        resolver.registerContentObserver(ContactsDao.UPDATE_URI, false, observer);
    }

    @After
    public void tearDown() {
        // Unregisters the observer before the next test's fresh instance registers its own, so one
        // test's writes never reach another's list.
        resolver.unregisterContentObserver(observer);
        IMConnect.disconnect();
    }

    /**
     * Every test message gets type 10001 and the same nickname and avatar, so conversation rows
     * can be checked against these fixed values.
     */
    private static MessageBean message(String id, String from, String to, String content, long sendTime) {
        MessageBean m = new MessageBean();
        m.setMsgId(id);
        m.setTypeId("10001");
        m.setSendId(from);
        m.setReceiveId(to);
        m.setContent(content);
        m.setSendTime(sendTime);
        m.setNickName("Leo");
        m.setAvatar("http://127.0.0.1/u1.png");
        return m;
    }

    @Test
    public void insertMsgNotifiesThePartnersUriAndKeepsTheConversation() {
        MessageDao.insertMsg(message("m1", PARTNER, ME, "hello", 1000));
        // The partner's message URI is the last entry while ContactsDao.INSERT_URI is elsewhere in
        // the list, so the conversation announcement comes before the message one.
        assertEquals(Uri.withAppendedPath(MessageDao.INSERT_URI, PARTNER), seen.get(seen.size() - 1));
        assertTrue(seen.contains(ContactsDao.INSERT_URI));
        assertTrue(!seen.contains(ContactsDao.UPDATE_URI));

        List<MessageInboxBean> inbox = ContactsDao.queryAll();
        assertEquals(1, inbox.size());
        MessageInboxBean row = inbox.get(0);
        assertEquals(PARTNER, row.getUserId());
        assertEquals("Leo", row.getNickName());
        assertEquals("hello", row.getContent());
        assertEquals(1000, row.getSendTime());
        // One incoming message so far gives an unread count of 1.
        assertEquals(1, row.getUreadCount());
        assertEquals("http://127.0.0.1/u1.png", ContactsDao.findUserIconById(PARTNER));

        // my reply: same conversation, updated (UPDATE_URI), unread count unchanged
        seen.clear();
        MessageBean reply = message("m2", ME, PARTNER, "hi back", 2000);
        // Marked as mine, the reply updates the conversation's content but leaves the unread count
        // at 1.
        reply.setIsCreateByMyself(true);
        MessageDao.insertMsg(reply);
        assertTrue(seen.contains(Uri.withAppendedPath(MessageDao.INSERT_URI, PARTNER)));
        assertTrue(seen.contains(ContactsDao.UPDATE_URI));
        assertTrue(!seen.contains(ContactsDao.INSERT_URI));
        row = ContactsDao.queryAll().get(0);
        assertEquals("hi back", row.getContent());
        assertEquals(1, row.getUreadCount());

        // another incoming one raises the count; zeroing it clears it
        MessageDao.insertMsg(message("m3", PARTNER, ME, "again", 3000));
        // The second incoming message, m3, raises the count from 1 to 2.
        assertEquals(2, ContactsDao.queryAll().get(0).getUreadCount());
        ContactsDao.updateUnreadCountZero(PARTNER, true);
        assertEquals(0, ContactsDao.queryAll().get(0).getUreadCount());
    }

    @Test
    public void sumIsOldestFirstAndOnlyThisConversation() {
        // Inserted out of order (3000, then 1000, then 2000 below) so that the query must sort by
        // send time itself.
        MessageDao.insertMsg(message("m3", PARTNER, ME, "third", 3000));
        MessageDao.insertMsg(message("m1", PARTNER, ME, "first", 1000));
        // This message belongs to partner 502, so it must not appear in the query for 501.
        MessageDao.insertMsg(message("x1", "502", ME, "other partner", 1500));
        MessageBean mine = message("m2", ME, PARTNER, "second", 2000);
        MessageDao.insertMsg(mine);

        // Starting from 0, the query returns first (1000), second (2000) and third (3000); x1 is
        // excluded.
        ArrayList<MessageBean> all = MessageDao.queryAfter(resolver, PARTNER, 0);
        assertEquals(3, all.size());
        assertEquals("first", all.get(0).getContent());
        assertEquals("second", all.get(1).getContent());
        assertTrue(all.get(1).getIsCreateByMyself());
        assertEquals("third", all.get(2).getContent());

        // The bound is exclusive: from 1000 it returns the messages at 2000 and 3000, not the one
        // at 1000.
        ArrayList<MessageBean> newer = MessageDao.queryAfter(resolver, PARTNER, 1000);
        assertEquals(2, newer.size());
        assertEquals("third", newer.get(newer.size() - 1).getContent());

        // updates are announced on UPDATE_URI
        seen.clear();
        MessageDao.updateReadState(PARTNER, true);
        assertEquals(MessageDao.UPDATE_URI, seen.get(0));
        // The message newer than 2000 is third, an incoming one, and it now carries status 1.
        assertEquals(1, MessageDao.queryAfter(resolver, PARTNER, 2000).get(0).getMsgStatus());

        // a message saved before the server answered is found again by its client id
        MessageBean pending = new MessageBean();
        pending.setTypeId("10001");
        pending.setSendId(ME);
        pending.setReceiveId(PARTNER);
        pending.setContent("pending");
        pending.setSendTime(4000);
        MessageDao.insertMsg(pending);
        // The count goes from 3 to 4 with the pending row, then back to 3 once it is deleted by
        // that client id.
        assertEquals(4, MessageDao.queryAfter(resolver, PARTNER, 0).size());
        MessageDao.deleteByClientId(pending.getClientMsgId());
        assertEquals(3, MessageDao.queryAfter(resolver, PARTNER, 0).size());
    }

    @Test
    public void getNewestUserIsTheLastSignedIn() {
        // An empty store yields null, not an exception.
        assertNull(OnePeanutContract.getNewestUser(resolver));
        // "Newest" follows loginTime: 2000 for 504 beats 1000 for 501.
        OnePeanutContract.saveUser(resolver, user("501", "13800000501", "pass501", 1000));
        OnePeanutContract.saveUser(resolver, user("504", "13800000504", "pass504", 2000));
        User newest = OnePeanutContract.getNewestUser(resolver);
        assertNotNull(newest);
        assertEquals("504", newest.getUserId());
        assertEquals("13800000504", newest.getMobileNo());
        assertEquals("pass504", newest.getPassword());

        // signing in again as 501 replaces its row and makes it the newest
        OnePeanutContract.saveUser(resolver, user("501", "13800000501", "pass501-new", 3000));
        newest = OnePeanutContract.getNewestUser(resolver);
        assertEquals("501", newest.getUserId());
        assertEquals("pass501-new", newest.getPassword());
    }

    @Test
    public void noticesAreCountedByKindAndReadState() {
        NotifyContract.insert(app, notice("n1", "1", 1000));
        NotifyContract.insert(app, notice("n2", "1", 2000));
        NotifyContract.insert(app, notice("n3", "2", 3000));
        // All three notices are unread; an empty kind counts every kind, while kind "1" counts
        // only n1 and n2.
        assertEquals(3, NotifyContract.findCountByReadState(app, "0", ""));
        assertEquals(2, NotifyContract.findCountByReadState(app, "0", "1"));
        // A page of 2, newest first: n3 (3000), then n2 (2000).
        List<NotifyCommonObj> first = NotifyContract.findAllByGroupType(app, "0", 2);
        assertEquals("n3", first.get(0).getMsgId());
        assertEquals(2, first.size());
        // history: from the offset, no newer than the newest row of the first page
        assertEquals("n1", NotifyContract.findMoreHistory(app, 3000, "0", " 2,1000").get(0).getMsgId());

        // Marking n3 read moves kind 2 from one unread to one read.
        first.get(0).setIsRead(1);
        NotifyContract.update(app, first.get(0));
        assertEquals(1, NotifyContract.findCountByReadState(app, "1", "2"));
        assertEquals(0, NotifyContract.findCountByReadState(app, "0", "2"));
    }

    /**
     * The token is derived from the id; loginTime decides which saved user getNewestUser returns.
     */
    private static User user(String id, String mobile, String password, long loginTime) {
        User u = new User();
        u.setUserId(id);
        u.setMobileNo(mobile);
        u.setPassword(password);
        u.setToken("t" + id);
        u.setLogintime(loginTime);
        return u;
    }

    /**
     * Each notice is addressed to ME with lifetime "0"; the kind string is what the count queries
     * filter on.
     */
    private static NotifyCommonObj notice(String id, String kind, long time) {
        NotifyCommonObj n = new NotifyCommonObj();
        n.setMsgId(id);
        n.setIdtype(kind);
        n.setToUserId(ME);
        n.setSendTime(time);
        n.setLifeTime("0");
        return n;
    }
}
