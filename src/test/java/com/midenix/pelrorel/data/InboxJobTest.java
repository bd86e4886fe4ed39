/*
 * Robolectric tests that open the home screen's message tab for user 504 against the BackendServer
 * that TestSupport.reset() starts. Each test seeds conversations through store() into MessageDao,
 * opens the tab with openInbox(), then polls with TestSupport.idleUntil until the list adapter
 * shows the expected rows, because loading and push delivery happen asynchronously. signIn
 * registers a fresh token on the server and in the app's user holders, then waits until the server
 * counts 504 online. signOut closes any partner socket, drops the app's push connection and waits
 * until the server sees 504 offline, so no test inherits a live connection. Rows are found by user
 * id with positionOf rather than by fixed index, because pushes reorder the list.
 */
package com.midenix.pelrorel.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.flyup.utils.UserPreference;
import com.midenix.pelrorel.R;
import com.midenix.pelrorel.TestSupport;
import com.midenix.pelrorel.application.MyApplication;
import com.midenix.pelrorel.dao.ContactsDao;
import com.midenix.pelrorel.dao.MessageDao;
import com.midenix.pelrorel.data.UserProvider;
import com.midenix.pelrorel.model.bean.MessageBean;
import com.midenix.pelrorel.model.bean.MessageInboxBean;
import com.midenix.pelrorel.model.bean.UserView;
import com.midenix.pelrorel.one.chat.OneChatNewActivity;
import com.midenix.pelrorel.one.chat.OneMessageFragment;
import com.midenix.pelrorel.one.home.OneHomeActivity;
import com.midenix.pelrorel.one.myspace.OneSpaceTwoBtnDialog;
import com.midenix.pelrorel.util.ClearLetterDialog;
import com.midenix.pelrorel.util.IMConnect;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;

import backend.BackendServer;

/**
 * The inbox: OneMessageFragment in the home screen's message tab, as the app hosts it, signed
 * in as 504 against the stand-in. Conversations come from contacts_new (the last 48 h first, then
 * all through the "more" row), follow pushed messages (inserts and updates), open the chat, are
 * deleted by a long press and cleared by age, and show which partners are online.
 */
@RunWith(RobolectricTestRunner.class)
public class InboxJobTest {
    /**
     * The signed-in user; store() and line() address every message to this id.
     */
    private static final String ME = "504";
    /**
     * One hour in milliseconds; seed send times are now minus multiples of it, e.g. 72 * HOUR is
     * three days back, outside the first 48-hour page.
     */
    private static final long HOUR = 3600_000L;
    /**
     * Static so the one server started in startBackend is shared by every test in the class.
     */
    private static BackendServer server;
    private Application app;
    /**
     * Set only by showsWhichPartnersAreOnline; signOut closes it when non-null so the partner's
     * connection does not outlive that test.
     */
    private Socket partnerSocket;

    @BeforeClass
    public static void startBackend() throws Exception {
        server = TestSupport.reset();
    }

    @Before
    public void signIn() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TestSupport.forgetOpenHelper();
        // nanoTime makes the token differ per test, so a token left on the server by an earlier
        // test is never reused.
        String token = "inbox-test-" + System.nanoTime();
        // The server holds the token per user, and the same value goes to UserPreference.setUser,
        // so the app's push login matches what the server expects.
        server.user(ME).put("token", token);
        UserView me = new UserView();
        me.setUserId(ME);
        me.setSex(1);
        me.setAbGroup("A");
        UserProvider.getInstance().setUserView(me);
        MyApplication.getInstance().getCurrentUser().setUserId(ME);
        UserPreference.setUser(ME, token);
        // Tests push right after opening the tab, so the app's push connection must be registered
        // before any test body runs.
        TestSupport.idleUntil(() -> server.online(ME));
    }

    @After
    public void signOut() throws Exception {
        if (partnerSocket != null) {
            partnerSocket.close();
        }
        // The app disconnects first, then the wait confirms the server has dropped 504 before the
        // stored user is cleared.
        IMConnect.disconnect();
        TestSupport.idleUntil(() -> !server.online(ME));
        UserPreference.setUser("", "");
        UserProvider.getInstance().setUserView(null);
    }

    /**
     * Writes a message as if already received, with the same typeId "10001" that line() pushes;
     * sendTime alone decides whether the conversation lands in the 48-hour page.
     */
    private static void store(String msgId, String from, String nick, String content, long sendTime) {
        MessageBean m = new MessageBean();
        m.setMsgId(msgId);
        m.setTypeId("10001");
        m.setSendId(from);
        m.setReceiveId(ME);
        m.setNickName(nick);
        m.setContent(content);
        m.setSendTime(sendTime);
        MessageDao.insertMsg(m);
    }

    /**
     * Builds the JSON payload for server.push; sendTime is the current time, so the pushed
     * conversation becomes the newest and sorts to the top.
     */
    private static JSONObject line(String msgId, String from, String nick, String content) {
        JSONObject o = new JSONObject();
        o.put("msgId", msgId);
        o.put("typeId", "10001");
        o.put("from", from);
        o.put("to", ME);
        o.put("nickname", nick);
        o.put("content", content);
        o.put("sendTime", System.currentTimeMillis());
        return o;
    }

    private OneMessageFragment openInbox() throws Exception {
        // The "tab" extra makes the home activity open on the message tab; setup() runs it through
        // create, start and resume so the fragment has a view.
        Intent intent = new Intent(app, OneHomeActivity.class).putExtra("tab", OneHomeActivity.TAB_MESSAGE);
        OneHomeActivity home = Robolectric.buildActivity(OneHomeActivity.class, intent).setup().get();
        // The message fragment is looked up by the tag "tab1"; assertNotNull fails early if it is
        // not there.
        OneMessageFragment inbox = (OneMessageFragment) home.getSupportFragmentManager().findFragmentByTag("tab1");
        assertNotNull(inbox);
        return inbox;
    }

    private static ListView list(OneMessageFragment inbox) {
        return (ListView) inbox.getView().findViewById(R.id.tab4_layout_list);
    }

    /** The texts of a row as its holder shows them. */
    private static String text(ListView list, int position, int id) {
        // A null convertView makes the adapter inflate and bind a fresh row, so the text reflects
        // the adapter's current data rather than a stale on-screen row.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Returns -1 when the user has no row; callers test < 0 to prove a conversation was removed.
     */
    private static int positionOf(ListView list, String userId) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // Null items are the "more" row and are skipped; every other item is cast to
            // MessageInboxBean.
            if (item != null && userId.equals(((MessageInboxBean) item).getUserId())) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void listsRecentThenAllAndFollowsPushedMessages() throws Exception {
        long now = System.currentTimeMillis();
        store("a1", "501", "Leo", "recent hello", now - HOUR);
        // 72 hours old, so this conversation is outside the first 48-hour page and only appears
        // after "more" is tapped.
        store("b1", "502", "Max", "old hello", now - 72 * HOUR);

        OneMessageFragment inbox = openInbox();
        ListView list = list(inbox);
        // first only the last 48 hours, and a "more" row
        TestSupport.idleUntil(() -> list.getAdapter().getCount() == 2 && positionOf(list, "501") == 0);
        assertEquals("Leo", text(list, 0, R.id.msg_box_nickname));
        assertEquals("recent hello", text(list, 0, R.id.msg_box_content));
        // One stored unread message shows as "1".
        assertEquals("1", text(list, 0, R.id.msg_box_unread));
        assertEquals(null, list.getAdapter().getItem(1));
        assertEquals(View.GONE, inbox.getView().findViewById(R.id.tab4_empty_page).getVisibility());

        // the "more" row shows all conversations
        list.getAdapter().getView(1, null, list).findViewById(R.id.msg_box_more_text).performClick();
        // After "more" the count is still 2, but now it is two conversations and no "more" row,
        // with the older one second by send time.
        TestSupport.idleUntil(() -> list.getAdapter().getCount() == 2 && positionOf(list, "502") == 1);
        assertEquals("old hello", text(list, 1, R.id.msg_box_content));

        // a message pushed by a new partner adds a conversation (INSERT_URI) ...
        server.push(ME, line("c1", "503", "Tom", "hi from Tom"));
        TestSupport.idleUntil(() -> positionOf(list, "503") == 0);
        assertEquals("hi from Tom", text(list, 0, R.id.msg_box_content));
        // ... and one in an existing conversation updates it (UPDATE_URI)
        server.push(ME, line("a2", "501", "Leo", "second hello"));
        // The second message from 501 moves that row back to the top and raises its unread count
        // from 1 to 2.
        TestSupport.idleUntil(() -> positionOf(list, "501") == 0
                && "second hello".equals(text(list, 0, R.id.msg_box_content)));
        assertEquals("2", text(list, 0, R.id.msg_box_unread));

        // a tap opens the chat with the conversation and clears its unread count
        list.performItemClick(null, positionOf(list, "501"), 0);
        // Robolectric records the started activity instead of launching it; its intent carries the
        // tapped conversation under "key_inbox".
        Intent chat = shadowOf(app).getNextStartedActivity();
        assertEquals(OneChatNewActivity.class.getName(), chat.getComponent().getClassName());
        MessageInboxBean opened = chat.getParcelableExtra("key_inbox");
        assertEquals("501", opened.getUserId());
        assertEquals("Leo", opened.getNickName());
        // The reset of the unread count reaches contacts_new asynchronously, so poll ContactsDao
        // until 501's row reads 0; a missing row counts as not yet done.
        TestSupport.idleUntil(() -> {
            for (MessageInboxBean row : ContactsDao.queryAll()) {
                if ("501".equals(row.getUserId())) {
                    return row.getUreadCount() == 0;
                }
            }
            return false;
        });
        // A zero unread count is shown as an empty string, not "0".
        assertEquals("", text(list, positionOf(list, "501"), R.id.msg_box_unread));
    }

    @Test
    public void longPressDeletesAndClearRemovesOldConversations() throws Exception {
        long now = System.currentTimeMillis();
        store("a1", "501", "Leo", "recent hello", now - HOUR);
        // 40 hours old: inside the 48-hour page, so listed at first, but older than one day, so
        // the clear below removes it.
        store("b1", "502", "Max", "two days ago", now - 40 * HOUR);
        store("d1", "506", "Amy", "just now", now - 60_000);

        OneMessageFragment inbox = openInbox();
        ListView list = list(inbox);
        // All three seeds are within 48 hours, so the three rows are exactly the three
        // conversations.
        TestSupport.idleUntil(() -> list.getAdapter().getCount() == 3);

        // long press -> confirm -> the conversation is gone
        int amy = positionOf(list, "506");
        // The long-click listener is called directly with the row position as both position and
        // id.
        list.getOnItemLongClickListener().onItemLongClick(list, null, amy, amy);
        // The confirm dialog is added to the support fragment manager as "twobtn" after a delay;
        // its view must also exist before its button can be clicked.
        TestSupport.idleUntil(() -> inbox.getActivity().getSupportFragmentManager().findFragmentByTag("twobtn") != null);
        OneSpaceTwoBtnDialog confirm = (OneSpaceTwoBtnDialog) inbox.getActivity().getSupportFragmentManager()
                .findFragmentByTag("twobtn");
        TestSupport.idleUntil(() -> confirm.getView() != null);
        confirm.getView().findViewById(R.id.positive).performClick();
        TestSupport.idleUntil(() -> positionOf(list, "506") < 0 && list.getAdapter().getCount() == 2);

        // clear (shown for test groups A/B): conversations older than one day go, with their messages
        View clear = inbox.getView().findViewById(R.id.clear);
        // The clear button is visible because signIn put the user in group "A".
        assertEquals(View.VISIBLE, clear.getVisibility());
        clear.performClick();
        // ClearLetterDialog lives in the platform fragment manager (getFragmentManager), not the
        // support one used for "twobtn".
        TestSupport.idleUntil(() -> inbox.getActivity().getFragmentManager().findFragmentByTag("ClearLetterDialog") != null);
        ClearLetterDialog dialog = (ClearLetterDialog) inbox.getActivity().getFragmentManager()
                .findFragmentByTag("ClearLetterDialog");
        TestSupport.idleUntil(() -> dialog.getView() != null);
        // Choose the one-day option, then confirm.
        dialog.getView().findViewById(R.id.clear_letter_day).performClick();
        dialog.getView().findViewById(R.id.clear_letter_confirm).performClick();
        // With a one-day limit, 502 (40 h) goes and 501 (1 h) stays, leaving one row.
        TestSupport.idleUntil(() -> positionOf(list, "502") < 0 && list.getAdapter().getCount() == 1);
        assertEquals(0, positionOf(list, "501"));
        // queryAfter from time 0 returns all of a partner's messages: none remain for 502, and 501
        // keeps its single message.
        assertEquals(0, MessageDao.queryAfter(app.getContentResolver(), "502", 0).size());
        assertEquals(1, MessageDao.queryAfter(app.getContentResolver(), "501", 0).size());
    }

    @Test
    public void showsWhichPartnersAreOnline() throws Exception {
        long now = System.currentTimeMillis();
        store("a1", "501", "Leo", "hello", now - HOUR);
        store("b1", "502", "Max", "hi", now - 2 * HOUR);
        // the partner 501 has its own push connection open
        String partnerToken = "partner-" + System.nanoTime();
        server.user("501").put("token", partnerToken);
        URI im = URI.create(server.imUrl());
        partnerSocket = new Socket(im.getHost(), im.getPort());
        // Autoflush makes println send the login line at once.
        PrintWriter out = new PrintWriter(partnerSocket.getOutputStream(), true);
        out.println("{\"userId\":\"501\",\"token\":\"" + partnerToken + "\"}");
        TestSupport.idleUntil(() -> server.online("501"));

        OneMessageFragment inbox = openInbox();
        ListView list = list(inbox);
        TestSupport.idleUntil(() -> list.getAdapter().getCount() == 2);
        // coming back to the tab asks the server who is online
        OneHomeActivity home = (OneHomeActivity) inbox.getActivity();
        // Leaving the message tab and returning makes the inbox request the online list from the
        // server.
        home.findViewById(R.id.home_tab_notify).performClick();
        home.findViewById(R.id.home_tab_message).performClick();
        TestSupport.idleUntil(() -> positionOf(list, "501") >= 0 && list.getAdapter()
                .getView(positionOf(list, "501"), null, list).findViewById(R.id.msg_box_online).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.getAdapter().getView(positionOf(list, "502"), null, list)
                .findViewById(R.id.msg_box_online).getVisibility());
        // The server records request paths, which proves the online list was fetched over HTTP.
        assertTrue(server.requests().contains("/v1/getOnlineList.dx"));
        // The partner's socket has nothing to read, so no data reached the partner while the inbox
        // checked who was online.
        assertFalse(new BufferedReader(new InputStreamReader(partnerSocket.getInputStream(), StandardCharsets.UTF_8)).ready());
    }
}
