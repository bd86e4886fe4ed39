/*
 * Each test signs in through TestSupport.loginAs, drives screens by tapping their views, then
 * checks three places: what the screens show, the rows MessageDao stores on the device, and the
 * users and tables of the shared BackendServer. Asynchronous work is awaited with runUntil, which
 * moves the main looper's clock and polls a condition. Server state is read or changed under
 * synchronized(server). setUp and tearDown call ChatTestSupport.resetServer around every test.
 */
package com.midenix.pelrorel.chat;

import static com.midenix.pelrorel.TestSupport.app;
import static com.midenix.pelrorel.TestSupport.loginAs;
import static com.midenix.pelrorel.TestSupport.runUntil;
import static com.midenix.pelrorel.TestSupport.start;
import static com.midenix.pelrorel.chat.ChatTestSupport.openChat;
import static com.midenix.pelrorel.chat.ChatTestSupport.partnerSends;
import static com.midenix.pelrorel.chat.ChatTestSupport.rowView;
import static com.midenix.pelrorel.chat.ChatTestSupport.serverMessages;
import static com.midenix.pelrorel.chat.ChatTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.midenix.pelrorel.R;
import com.midenix.pelrorel.TestSupport;
import com.midenix.pelrorel.dao.MessageDao;
import com.midenix.pelrorel.model.bean.MessageBean;
import com.midenix.pelrorel.one.chat.OneChatNewActivity;
import com.midenix.pelrorel.one.chat.OnePhoneStrategyActivity;
import com.midenix.pelrorel.one.chat.gift.OneGiftDialogFragment;
import com.midenix.pelrorel.one.payment.OneHeartCoinActivity;
import com.midenix.pelrorel.one.payment.OnePaymentActivity;
import com.midenix.pelrorel.util.DialogUtils;
import com.midenix.pelrorel.view.custome.ChatInputBox;
import com.midenix.pelrorel.view.custome.RedbagRushDialogFragment;
import com.midenix.pelrorel.view.custome.RedbagStateDialogFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import backend.BackendServer;

/**
 * Messaging through the app's own screens against the backend stand-in: the chat (text,
 * pushed replies, picture, voice, block/report), gifts, the incoming-call screen and red packets.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {
    /**
     * Kept from startBackend for direct reads of users and tables; lock on it while reading or
     * writing, as blocked and the balance change do.
     */
    private static BackendServer server;

    @BeforeClass
    public static void startBackend() throws Exception {
        // before the first test's Application is created: it reads the host settings
        server = TestSupport.reset();
    }

    @Before
    public void setUp() throws Exception {
        // Forgetting the database helper makes stored() open this test's own application database
        // rather than one left open by the previous test.
        ChatTestSupport.resetServer();
        TestSupport.forgetOpenHelper();
    }

    @After
    public void tearDown() throws Exception {
        ChatTestSupport.destroyStarted();
        ChatTestSupport.resetServer();
    }

    /**
     * Every row stored for the partner from 0 on; the tests read index 0 as the first message and
     * the last index as the newest.
     */
    private static List<MessageBean> stored(String partnerId) {
        return MessageDao.queryAfter(app().getContentResolver(), partnerId, 0);
    }

    private static ChatInputBox inputBox(OneChatNewActivity chat) {
        return (ChatInputBox) chat.findViewById(R.id.chat_input_bar).getParent();
    }

    // ------------------------------------------------------------------ chat

    @Test
    public void textGoesToServerAndShowsAtOnce_partnersPushedReplyShows() throws Exception {
        loginAs("501", "pass501");
        OneChatNewActivity chat = openChat("504");
        assertEquals("Lily", ((TextView) chat.findViewById(R.id.nickname)).getText().toString());

        ((EditText) chat.findViewById(R.id.chat_input_edit)).setText("你好，Lily");
        chat.findViewById(R.id.chat_input_send).performClick();
        // The text row appears while the request may still be out, which is what "shows at once"
        // checks; the input is cleared by the send.
        runUntil(() -> texts(chat, R.id.chat_text).contains("你好，Lily"));
        assertEquals("", ((EditText) chat.findViewById(R.id.chat_input_edit)).getText().toString());

        // the server stored it, and the row is marked sent (no sending / failed mark)
        runUntil(() -> serverMessages("501", "504").size() == 1 && rowView(chat, R.id.chat_list_item_status_sending) == null);
        assertEquals("你好，Lily", serverMessages("501", "504").get(0).getString("content"));
        // Send state 1 is the delivered mark; the refused message in
        // messageToAPartnerWhoBlockedMeIsRefusedByTheServer stays at 2.
        assertEquals(1, stored("504").get(0).getSendState());

        // the partner answers: pushed over the IM socket, stored, shown on the receiving side
        partnerSends("504", "501", "10001", "你好呀", null);
        runUntil(() -> texts(chat, R.id.chat_text).contains("你好呀"));
        // Index 1 is the partner's reply, stored after my message; getIsCreateByMyself false marks
        // it as received.
        MessageBean reply = stored("504").get(1);
        assertEquals("504", reply.getSendId());
        assertFalse(reply.getIsCreateByMyself());
    }

    @Test
    public void pictureFromAlbumAndCropIsUploaded_voiceIsRecordedSentAndPlays() throws Exception {
        loginAs("501", "pass501");
        partnerSends("504", "501", "10001", "发张照片看看", null);   // met: media is allowed
        OneChatNewActivity chat = openChat("504");
        runUntil(() -> texts(chat, R.id.chat_text).contains("发张照片看看"));

        // album: the picker opens with the chat's request; the picker's crop answers "8193"
        chat.findViewById(R.id.chat_input_more).performClick();
        chat.findViewById(R.id.chat_select_album).performClick();
        // Opening the album only starts the picker for a result; the test checks the picker's
        // class and does not drive it further.
        Intent picker = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals("com.midenix.pelrorel.one.OneSelectPictureActivity", picker.getComponent().getClassName());
        // A 40 × 30 PNG in the cache directory serves as the picked photo for the crop call.
        File photo = new File(app().getCacheDir(), "photo.png");
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        // cropImage is called with the chat as its target, as the picker does after its crop; the
        // upload and send that follow are checked below.
        com.midenix.pelrorel.util.IntentUtils.cropImage(chat, photo.getAbsolutePath(), 4247, "8193");
        runUntil(() -> serverMessages("501", "504").size() == 1);
        JSONObject pic = serverMessages("501", "504").get(0);
        assertEquals("10002", pic.getString("typeId"));
        String url = JSONObject.parseObject(pic.getString("ext")).getString("url");
        // An ext url under the server's /files/upload- shows the photo reached the server before
        // the 10002 message was sent.
        assertTrue(url, url.startsWith(server.url() + "/files/upload-"));
        // The newest stored row must carry that same url, so the device's copy of the message was
        // updated with the server's url.
        runUntil(() -> rowView(chat, R.id.chat_pic) != null
                && stored("504").get(stored("504").size() - 1).getExtObject().getUrl().equals(url));

        // voice: switch to hold-to-talk (permission granted), hold 2 s, release
        shadowOf(app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        chat.findViewById(R.id.chat_input_switch).performClick();
        View press = chat.findViewById(R.id.chat_input_press);
        assertEquals(View.VISIBLE, press.getVisibility());
        // Down at (5, 5) with down and event times 0; while the press is held, the button shows
        // its release prompt.
        press.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertEquals("松开 发送", ((TextView) press).getText().toString());
        // Two seconds of looper time pass between down and up, which the sent voice reports as
        // length 2 and the row as 2''.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        press.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        runUntil(() -> serverMessages("501", "504").size() == 2);
        JSONObject voice = serverMessages("501", "504").get(1);
        assertEquals("10003", voice.getString("typeId"));
        JSONObject voiceExt = JSONObject.parseObject(voice.getString("ext"));
        assertEquals(2, voiceExt.getIntValue("length"));
        runUntil(() -> texts(chat, R.id.chat_voice_len).contains("2''"));

        // play: the row's voice starts playing from its URL
        String voiceUrl = voiceExt.getString("url");
        // Robolectric's MediaPlayer needs info registered for a data source before it can prepare
        // it: here a length of 2000 ms and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voiceUrl), new ShadowMediaPlayer.MediaInfo(2000, 0));
        runUntil(() -> voiceUrl.equals(stored("504").get(stored("504").size() - 1).getExtObject().getUrl()));
        rowView(chat, R.id.chat_voice).performClick();
        // The voice view being selected is the playing mark the row sets once playback starts.
        runUntil(() -> rowView(chat, R.id.chat_voice).isSelected());
    }

    @Test
    public void morePopupBlocksUnblocksAndReports() throws Exception {
        loginAs("501", "pass501");
        OneChatNewActivity chat = openChat("504");
        // The popup's label depends on the relation loaded from the server, so the test waits for
        // it before opening the popup.
        runUntil(() -> chat.getRelationShipStatus() != null);

        PopupWindow more = openMore(chat);
        assertEquals("屏蔽", ((TextView) more.getContentView().findViewById(R.id.p_more_black)).getText().toString());
        more.getContentView().findViewById(R.id.p_more_black).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The block confirmation is a DialogFragment added under the tag "dialog"; its confirm
        // button starts the request.
        DialogFragment confirm = (DialogFragment) chat.getSupportFragmentManager().findFragmentByTag("dialog");
        assertNotNull("block confirmation", confirm);
        confirm.getDialog().findViewById(R.id.mydialog_confirm_btn).performClick();
        runUntil(() -> "屏蔽成功".equals(ShadowToast.getTextOfLatestToast()));
        runUntil(() -> chat.getRelationShipStatus().getIsBlackList() == 1);
        // The block is checked both on the device, through the relation, and in the server's
        // blacklist table.
        assertTrue(blocked("501", "504"));

        // sending to a blocked user is stopped on the device
        ((EditText) chat.findViewById(R.id.chat_input_edit)).setText("还在吗");
        chat.findViewById(R.id.chat_input_send).performClick();
        // The toast is read without running the looper: the refusal happens inside the click
        // itself, before any request.
        assertEquals("你已屏蔽对方，取消屏蔽后才能发消息", ShadowToast.getTextOfLatestToast());

        // unblock at once
        more = openMore(chat);
        assertEquals("取消屏蔽", ((TextView) more.getContentView().findViewById(R.id.p_more_black)).getText().toString());
        // Unblocking has no confirmation step; the click alone sends the request.
        more.getContentView().findViewById(R.id.p_more_black).performClick();
        runUntil(() -> "取消屏蔽成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(blocked("501", "504"));

        // report with reason 2
        more = openMore(chat);
        more.getContentView().findViewById(R.id.p_more_report).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The report reasons come in a second popup, the latest one shown.
        PopupWindow report = shadowOf(app()).getLatestPopupWindow();
        report.getContentView().findViewById(R.id.p_more_report2).performClick();
        runUntil(() -> "举报成功".equals(ShadowToast.getTextOfLatestToast()));
        runUntil(() -> chat.getRelationShipStatus().getIsReport() == 1);
    }

    /**
     * Opens the chat's more popup; idling the looper lets the click's work finish before the
     * latest popup window is fetched and checked to be showing.
     */
    private PopupWindow openMore(OneChatNewActivity chat) throws InterruptedException {
        chat.findViewById(R.id.more).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        assertNotNull(popup);
        assertTrue(popup.isShowing());
        return popup;
    }

    /**
     * Scans the blacklist table for a row with userId blocker and targetId blocked; the lock keeps
     * the server's own threads from changing the table during the scan.
     */
    private boolean blocked(String blocker, String blocked) {
        synchronized (server) {
            for (Object o : server.table("blacklist")) {
                JSONObject r = (JSONObject) o;
                if (blocker.equals(r.getString("userId")) && blocked.equals(r.getString("targetId"))) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void partnersTypingStateStopsRepeatingWithThePage() throws Exception {
        loginAs("501", "pass501");
        // A push with a delayTime in its ext puts the header into the typing text this test waits
        // for.
        partnerSends("504", "501", "10001", "稍后到", "{\"delayTime\":600000}");
        OneChatNewActivity chat = openChat("504");
        runUntil(() -> "对方正在输入中".equals(((TextView) chat.findViewById(R.id.nickname)).getText().toString()));
        ChatTestSupport.destroyStarted();
        // The page's handler is read by reflection: with the page destroyed, no message with what
        // 0 may remain queued, so the typing state cannot repeat on a dead page.
        java.lang.reflect.Field handler = OneChatNewActivity.class.getDeclaredField("handler");
        handler.setAccessible(true);
        assertFalse(((android.os.Handler) handler.get(chat)).hasMessages(0));
    }

    @Test
    public void messageToAPartnerWhoBlockedMeIsRefusedByTheServer() throws Exception {
        // 504 blocks 501 on the server before sign-in, so the device has no block of its own and
        // only the server can refuse.
        ChatTestSupport.block("504", "501");
        loginAs("501", "pass501");
        OneChatNewActivity chat = openChat("504");
        ((EditText) chat.findViewById(R.id.chat_input_edit)).setText("在吗");
        chat.findViewById(R.id.chat_input_send).performClick();
        // The refusal shows as an ImageOneButtonDialog, matched by its simple class name.
        runUntil(() -> chat.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof DialogFragment && f.getClass().getSimpleName().equals("ImageOneButtonDialog")));
        assertTrue(serverMessages("501", "504").isEmpty());
        // the message stays on the device, marked failed
        runUntil(() -> rowView(chat, R.id.chat_list_item_status_fail) != null);
        // State 2 is the failed mark, against 1 for a delivered message.
        assertEquals(2, stored("504").get(0).getSendState());
    }

    @Test
    public void manWithoutVipHasThreeFreeMessagesToAWomanWhoHasNotAnswered() throws Exception {
        loginAs("501", "pass501");
        OneChatNewActivity chat = openChat("505");
        runUntil(() -> chat.findViewById(R.id.gift_icon).getVisibility() == View.VISIBLE);   // no gift yet
        for (int i = 1; i <= 3; i++) {
            ((EditText) chat.findViewById(R.id.chat_input_edit)).setText("消息" + i);
            chat.findViewById(R.id.chat_input_send).performClick();
            final int n = i;
            // Each send must be stored and marked delivered before the next one, so for n = 2
            // there are exactly two rows and the second has state 1.
            runUntil(() -> stored("505").size() == n && stored("505").get(n - 1).getSendState() == 1);
        }
        assertEquals(3, serverMessages("501", "505").size());

        // the fourth: the relation the server answered says none is left, the payment screen opens
        shadowOf(chat).getNextStartedActivityForResult();
        ((EditText) chat.findViewById(R.id.chat_input_edit)).setText("消息4");
        chat.findViewById(R.id.chat_input_send).performClick();
        // Refused at once on the device: the toast is read without idling, and the fourth message
        // is not stored.
        assertEquals("免费消息已用完", ShadowToast.getTextOfLatestToast());
        assertEquals(3, stored("505").size());
        Intent pay = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(OnePaymentActivity.class.getName(), pay.getComponent().getClassName());

        // once she answers they have met: he may write again
        partnerSends("505", "501", "10001", "你好", null);
        // Her reply makes four stored rows: his three and hers.
        runUntil(() -> stored("505").size() == 4);
        ((EditText) chat.findViewById(R.id.chat_input_edit)).setText("终于等到你");
        chat.findViewById(R.id.chat_input_send).performClick();
        // The server holding four of his messages shows the limit no longer applies.
        runUntil(() -> serverMessages("501", "505").size() == 4);
    }

    // ------------------------------------------------------------------ gifts

    @Test
    public void giftDialogPagesOfEight_sendLowersBalanceAndShowsGiftMessage() throws Exception {
        loginAs("504", "pass504");
        OneChatNewActivity chat = openChat("501");
        OneGiftDialogFragment dialog = openGiftDialog(chat);
        View root = dialog.getView();
        assertEquals("120", ((TextView) root.findViewById(R.id.gift_balance_bit)).getText().toString());
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) root.findViewById(R.id.gift_viewpager);
        // Adapter count 2 is ceil(10 / 8): the second page holds the last 2 gifts.
        assertEquals(2, pager.getAdapter().getCount());   // 10 gifts, 8 a page

        // select "咖啡" (30) on the first page and send
        RecyclerView grid = firstPageGrid(dialog);
        runUntil(() -> grid.getAdapter().getItemCount() == 8);
        // A RecyclerView creates view holders only during layout, so it is laid out before
        // findViewHolderForAdapterPosition is used.
        layout(grid);
        grid.findViewHolderForAdapterPosition(2).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        root.findViewById(R.id.gift_send).performClick();
        runUntil(() -> !dialog.isAdded());
        // The server took the gift's price: 120 − 30 = 90.
        assertEquals(90, server.user("504").getIntValue("bei"));
        List<JSONObject> sent = serverMessages("504", "501");
        // The newest server message is the gift, of type 10009.
        assertEquals("10009", sent.get(sent.size() - 1).getString("typeId"));

        // the gift row on the sending side; the next dialog shows the new balance
        runUntil(() -> texts(chat, R.id.chat_name).contains("咖啡") && texts(chat, R.id.chat_price).contains("30动心币"));
        assertNull("a delivered gift shows no sending mark", rowView(chat, R.id.chat_list_item_status_sending));
        // A second dialog shows 90, so the balance it shows reflects the earlier send.
        OneGiftDialogFragment again = openGiftDialog(chat);
        assertEquals("90", ((TextView) again.getView().findViewById(R.id.gift_balance_bit)).getText().toString());

        // recharge opens the coin screen for result 4121
        again.getView().findViewById(R.id.gift_recharge).performClick();
        Intent coin = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(OneHeartCoinActivity.class.getName(), coin.getComponent().getClassName());
    }

    @Test
    public void giftAboveTheServersBalanceShowsItsErrorAndKeepsTheBalance() throws Exception {
        loginAs("504", "pass504");
        OneChatNewActivity chat = openChat("501");
        OneGiftDialogFragment dialog = openGiftDialog(chat);
        // the balance drops elsewhere after the list was loaded (120 shown, 20 left)
        synchronized (server) {
            // Changed under the server lock, so the server's own threads do not see a half-written
            // user.
            server.user("504").put("bei", 20);
        }
        RecyclerView grid = firstPageGrid(dialog);
        runUntil(() -> grid.getAdapter().getItemCount() == 8);
        layout(grid);
        // 80 is within the 120 the dialog knows, so the device sends the request and only the
        // server, holding 20, refuses it.
        grid.findViewHolderForAdapterPosition(4).itemView.performClick();   // 蛋糕, 80
        shadowOf(Looper.getMainLooper()).idle();
        dialog.getView().findViewById(R.id.gift_send).performClick();
        runUntil(() -> "动心币不足，请先充值".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(20, server.user("504").getIntValue("bei"));
        // After the refusal the dialog stays open, and no gift message exists on either side.
        assertTrue(dialog.isAdded());
        assertTrue(serverMessages("504", "501").isEmpty());
        assertTrue("the gift not given is not kept in the chat",
                stored("501").stream().noneMatch(m -> "10009".equals(m.getTypeId())));

        // a gift above the balance the dialog knows (120) is stopped on the device
        grid.findViewHolderForAdapterPosition(6).itemView.performClick();   // 项链, 200
        shadowOf(Looper.getMainLooper()).idle();
        dialog.getView().findViewById(R.id.gift_send).performClick();
        assertEquals("动心币不足请先充值", ShadowToast.getTextOfLatestToast());
        assertEquals(20, server.user("504").getIntValue("bei"));
    }

    /**
     * Each round sends 咖啡 (30), and the final 60 = 120 − 2 × 30 shows both sends reached the
     * server even though the page had saved its state or been destroyed before the answers came.
     */
    @Test
    public void giftAnsweredAfterThePageWasLeftOrClosed() throws Exception {
        loginAs("504", "pass504");
        for (int round = 0; round < 2; round++) {
            OneChatNewActivity chat = openChat("501");
            OneGiftDialogFragment dialog = openGiftDialog(chat);
            RecyclerView grid = firstPageGrid(dialog);
            runUntil(() -> grid.getAdapter().getItemCount() == 8);
            layout(grid);
            grid.findViewHolderForAdapterPosition(2).itemView.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            dialog.getView().findViewById(R.id.gift_send).performClick();
            // before the answer: the page goes to the background (its state saved), then is closed
            if (round == 0) {
                androidx.test.platform.app.InstrumentationRegistry.getInstrumentation()
                        .callActivityOnSaveInstanceState(chat, new android.os.Bundle());
            } else {
                ChatTestSupport.destroyStarted();
            }
            // Waits until the app's thread pools are idle, so this round's reply has been
            // delivered before the next round or the final check.
            runUntil(TestSupport::requestsDone);
        }
        assertEquals(60, server.user("504").getIntValue("bei"));
    }

    /**
     * The click on the gift entry is retried inside the wait, so a click made before the gift list
     * has loaded does not end the test; the wait ends once the fragment tagged "gift" is added and
     * has a view.
     */
    private static OneGiftDialogFragment openGiftDialog(OneChatNewActivity chat) throws InterruptedException {
        // the gift list loads with the page; the select area's gift entry opens the dialog
        chat.findViewById(R.id.chat_input_more).performClick();
        runUntil(() -> {
            chat.findViewById(R.id.chat_select_gift).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Fragment f = chat.getSupportFragmentManager().findFragmentByTag("gift");
            return f != null && f.isAdded() && f.getView() != null;
        });
        return (OneGiftDialogFragment) chat.getSupportFragmentManager().findFragmentByTag("gift");
    }

    /**
     * Lays out the pager so its first page exists, then prefers the grid inside one of the
     * dialog's child fragments; the pager's first child is only the fallback.
     */
    private static RecyclerView firstPageGrid(OneGiftDialogFragment dialog) {
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) dialog.getView().findViewById(R.id.gift_viewpager);
        layout(pager);
        View page = pager.getChildAt(0);
        for (Fragment f : dialog.getChildFragmentManager().getFragments()) {
            if (f.getView() != null && f.getView().findViewById(R.id.gift_chat_content) != null) {
                return (RecyclerView) f.getView().findViewById(R.id.gift_chat_content);
            }
        }
        return (RecyclerView) page.findViewById(R.id.gift_chat_content);
    }

    /**
     * Measures exactly 720 × 800 pixels and lays out at the origin, giving pagers and grids a real
     * size so they create their pages and rows.
     */
    private static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 720, 800);
    }

    // ------------------------------------------------------------------ calls

    @Test
    public void pushedCallRings_refuseStoresTheMessageAndOpensTheChat() throws Exception {
        loginAs("501", "pass501");
        // Cleared so that the next started activity seen is the one the pushed call starts.
        shadowOf(app()).clearNextStartedActivities();
        // In this test, a push of type 10007 is what starts the call screen.
        partnerSends("504", "501", "10007", "语音通话", null);
        runUntil(() -> shadowOf(app()).peekNextStartedActivity() != null);
        OnePhoneStrategyActivity call = start(OnePhoneStrategyActivity.class, shadowOf(app()).getNextStartedActivity());
        assertEquals("Lily", ((TextView) call.findViewById(R.id.phone_strategy_nick)).getText().toString());

        // answer: payment opens, the call screen stays
        call.findViewById(R.id.phone_strategy_answer).performClick();
        assertEquals(OnePaymentActivity.class.getName(), shadowOf(call).getNextStartedActivity().getComponent().getClassName());
        assertFalse(call.isFinishing());

        // refuse: my "refused" message, then the chat with the caller
        call.findViewById(R.id.phone_strategy_refuse).performClick();
        assertTrue(call.isFinishing());
        // The refusal is stored as my own message in the chat with 504, and then the chat with the
        // caller opens.
        List<MessageBean> messages = stored("504");
        assertEquals("通话已拒绝", messages.get(messages.size() - 1).getContent());
        assertTrue(messages.get(messages.size() - 1).getIsCreateByMyself());
        Intent chat = shadowOf(app()).getNextStartedActivity();
        assertEquals(OneChatNewActivity.class.getName(), chat.getComponent().getClassName());
    }

    @Test
    public void unansweredCallIsCancelledAfter45Seconds() throws Exception {
        loginAs("501", "pass501");
        shadowOf(app()).clearNextStartedActivities();
        partnerSends("505", "501", "10007", "语音通话", null);
        runUntil(() -> shadowOf(app()).peekNextStartedActivity() != null);
        OnePhoneStrategyActivity call = start(OnePhoneStrategyActivity.class, shadowOf(app()).getNextStartedActivity());
        // 44 s of looper time stays under the screen's 45 s limit; 2 more, 46 s in all, pass it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(44));
        assertFalse(call.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(call.isFinishing());
        List<MessageBean> messages = stored("505");
        assertEquals("对方已取消", messages.get(messages.size() - 1).getContent());
        // The cancel is stored as sent by the caller, 505, not by me.
        assertEquals("505", messages.get(messages.size() - 1).getSendId());
    }

    // ------------------------------------------------------------------ red packets

    @Test
    public void redPacketReplyGetsItsShare_thenStateAndHistory() throws Exception {
        loginAs("501", "pass501");
        // A push of type 1008 with count 1 and amount 10 in its ext shows as a red packet row
        // waiting for a reply.
        partnerSends("504", "501", "1008", "恭喜发财，回复领红包", "{\"count\":1,\"amount\":10}");
        OneChatNewActivity chat = openChat("504");
        runUntil(() -> texts(chat, R.id.chat_redpacket_text).contains("恭喜发财，回复领红包"));
        assertTrue(texts(chat, R.id.chat_redpacket_state).contains("回复领取红包"));

        rowView(chat, R.id.chat_redpacket).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RedbagRushDialogFragment rush = (RedbagRushDialogFragment) chat.getSupportFragmentManager()
                .findFragmentByTag("RedbagRushDialogFragment");
        assertNotNull(rush);
        assertEquals("Lily", ((TextView) rush.getView().findViewById(R.id.username)).getText().toString());
        ((EditText) rush.getView().findViewById(R.id.edit)).setText("谢谢红包");
        // The reply text goes out as a normal message; the checks below show it also claims the
        // share.
        rush.getView().findViewById(R.id.btn_rush).performClick();

        // the reply reached Lily, the share was credited, the message now says it was got
        runUntil(() -> serverMessages("501", "504").size() == 1);
        assertEquals("谢谢红包", serverMessages("501", "504").get(0).getString("content"));
        runUntil(() -> texts(chat, R.id.chat_redpacket_state).contains("已领取"));
        assertEquals(310, server.user("501").getIntValue("bei"));
        runUntil(() -> texts(chat, R.id.chat_text).contains("谢谢红包"));

        // once answered: the state dialog, then the history from the server
        rowView(chat, R.id.chat_redpacket).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RedbagStateDialogFragment state = (RedbagStateDialogFragment) chat.getSupportFragmentManager()
                .findFragmentByTag("RedbagStateDialogFragment");
        assertNotNull(state);
        // Once the packet is claimed, the row opens the state dialog with the hongbao_over hint
        // instead of the rush dialog.
        assertEquals(chat.getString(R.string.hongbao_over),
                ((TextView) state.getView().findViewById(R.id.hint)).getText().toString());
        state.getView().findViewById(R.id.btn_rush).performClick();
        // The state dialog's button shows a plain Dialog, fetched as the latest one.
        android.app.Dialog history = ShadowDialog.getLatestDialog();
        // Count 1 with remain 0 gives taken 1 in RedBagHistoryDialog.showHistory, hence "已领取1/1个"
        // once the history request returns.
        runUntil(() -> "已领取1/1个".equals(((TextView) history.findViewById(R.id.redbag_history_summary)).getText().toString()));
        assertEquals("Lily的红包", ((TextView) history.findViewById(R.id.redbag_history_name)).getText().toString());
    }
}
