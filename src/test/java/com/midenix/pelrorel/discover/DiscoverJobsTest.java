/*
 * Drives the discovery screens end to end against a BackendServer shared across test classes. Most
 * tests sign in as 501 through loginAs, wait for the recommend tab's list, and open detail pages
 * by clicking cards and starting the intent each click records. Tables are read and changed under
 * synchronized(server); the same lock is held on purpose to delay the backend's replies, either
 * while a progress dialog should be on screen or while a page closes. forgetRelations clears 501's
 * blacklist and report rows after each test, and a test that adds a user removes it in finally.
 * The pull helper fakes a finger drag and draws frames by hand so SwipeRefreshLayout's refresh
 * runs to its end.
 */
package com.midenix.pelrorel.discover;

import static com.midenix.pelrorel.TestSupport.app;
import static com.midenix.pelrorel.TestSupport.loginAs;
import static com.midenix.pelrorel.TestSupport.runUntil;
import static com.midenix.pelrorel.TestSupport.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.flyup.net.APIClient;
import com.midenix.pelrorel.R;
import com.midenix.pelrorel.TestSupport;
import com.midenix.pelrorel.model.bean.MessageInboxBean;
import com.midenix.pelrorel.one.chat.OneChatNewActivity;
import com.midenix.pelrorel.one.detail.OneDetailActivity;
import com.midenix.pelrorel.one.detail.OneDetailAlbumActivity;
import com.midenix.pelrorel.one.detail.OneDetailBean;
import com.midenix.pelrorel.one.detail.OneDetailEvent;
import com.midenix.pelrorel.one.detail.OneDetailFragment;
import com.midenix.pelrorel.one.home.OneHomeActivity;
import com.midenix.pelrorel.one.recommend.OneRecommendFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import backend.BackendServer;

/**
 * Discovery (recommend list, user detail, album viewer, detail fragment) from the home screen's
 * recommend tab, against the backend stand-in, signed in through the app's own login.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscoverJobsTest {
    private static BackendServer server;

    @BeforeClass
    public static void startBackend() throws Exception {
        // The tests rely on the seeded users 501 to 506 that this reset leaves behind.
        server = TestSupport.reset();
    }

    @After
    public void forgetRelations() {
        // the store lives as long as the JVM: leave no block / report behind for other tests
        synchronized (server) {
            // Only rows made by 501, the user these tests sign in as, are removed; rows of other
            // users are left in place.
            server.table("blacklist").removeIf(o -> "501".equals(((JSONObject) o).getString("userId")));
            server.table("reports").removeIf(o -> "501".equals(((JSONObject) o).getString("userId")));
        }
    }

    // ------------------------------------------------------------------ helpers

    private static RecyclerView recommendList(Activity home) {
        // The list belongs to the recommend fragment, but its id resolves through the home
        // activity's view tree.
        return (RecyclerView) home.findViewById(R.id.recommend_content_list);
    }

    private static int itemCount(RecyclerView list) {
        // A null adapter counts as empty, so wait conditions can be evaluated before the fragment
        // has set its adapter.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        // Searching from the decor view also finds views that fragments inflated inside the
        // window.
        return text(activity.getWindow().getDecorView(), id);
    }

    /** Signed in as 501 (Leo), the recommend list loaded. */
    private static OneHomeActivity homeWithRecommendList() throws Exception {
        OneHomeActivity home = loginAs("501", "pass501");
        // Asserting that tab0 is the recommend fragment makes sure the list id below belongs to
        // it.
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("tab0") instanceof OneRecommendFragment);
        RecyclerView list = recommendList(home);
        // Both counts are needed: openDetail scans the laid-out children, not the adapter's items.
        runUntil(() -> itemCount(list) > 0 && list.getChildCount() > 0);
        return home;
    }

    /** Taps the card of the user with that nickname and opens the detail screen it starts. */
    private static OneDetailActivity openDetail(OneHomeActivity home, String nickName) throws Exception {
        RecyclerView list = recommendList(home);
        View card = null;
        // Only attached children are searched, so a card scrolled out of view is not found; if two
        // cards share a nickname, the last one wins.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (nickName.equals(text(list.getChildAt(i), R.id.recommend_item_nick))) {
                card = list.getChildAt(i);
            }
        }
        assertNotNull("no card for " + nickName, card);
        card.performClick();
        // The click only records the intent; start builds the detail activity from it here.
        Intent intent = shadowOf(app()).getNextStartedActivity();
        OneDetailActivity detail = start(OneDetailActivity.class, intent);
        // The page is ready only when the nickname shows and the more popup opens, which needs the
        // relationship status.
        runUntil(() -> nickName.equals(text(detail, R.id.detail_top_nick)) && hasRelationship(detail));
        return detail;
    }

    /** The "more" popup only opens once the relationship status has arrived. */
    private static boolean hasRelationship(Activity detail) {
        // The popups are compared by identity, so a popup left over from an earlier click is not
        // taken for a new one.
        PopupWindow before = shadowOf(app()).getLatestPopupWindow();
        detail.findViewById(R.id.detail_nav_more).performClick();
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        if (popup != null && popup != before && popup.isShowing()) {
            // The probe dismisses its popup, so it can run repeatedly inside a wait condition
            // without leaving popups open.
            popup.dismiss();
            return true;
        }
        return false;
    }

    private static PopupWindow openMore(Activity detail) {
        PopupWindow before = shadowOf(app()).getLatestPopupWindow();
        detail.findViewById(R.id.detail_nav_more).performClick();
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        // Applies the same identity check as hasRelationship, but fails the test instead of
        // returning false.
        assertTrue("more popup not shown", popup != null && popup != before && popup.isShowing());
        return popup;
    }

    private static DialogFragment shownDialog(FragmentActivity activity, Class<?> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // A fragment counts only if its dialog exists and is showing; a dismissed dialog
            // fragment still held by the manager is skipped.
            if (type.isInstance(f) && ((DialogFragment) f).getDialog() != null && ((DialogFragment) f).getDialog().isShowing()) {
                return (DialogFragment) f;
            }
        }
        return null;
    }

    private static boolean progressShown(FragmentActivity activity) {
        return shownDialog(activity, com.midenix.pelrorel.view.custome.ProgressDialogFragment.class) != null;
    }

    /**
     * Clicks while the stand-in holds its reply back for one frame (as a real network takes longer
     * than a frame), so the progress dialog shown by the click is on screen when the reply comes.
     */
    private static void clickWhileServerBusy(View button) {
        // The lock is held while the click runs and while the looper advances 100 ms, so the UI
        // work the click posted is done before the backend can answer.
        synchronized (server) {
            button.performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private static boolean blocked(String by, String whom) {
        // Table reads take the server lock, like every other table access in this class.
        synchronized (server) {
            return server.table("blacklist").stream().anyMatch(o -> by.equals(((JSONObject) o).getString("userId"))
                    && whom.equals(((JSONObject) o).getString("targetId")));
        }
    }

    /** Drags the list down with a finger and lets the spinner's animation run, frame by frame. */
    private static void pull(SwipeRefreshLayout layout) {
        // the spinner's own animation ends only when drawn (its view hears the end while drawing)
        org.robolectric.shadows.ShadowView.setUseRealViewAnimations(true);
        // All events share the down time t; each event's time grows with its y, so the drag lasts
        // one second of event time.
        long t = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 20, 0));
        // Twenty-two moves, from y 40 to 880 in 40-pixel steps, then the finger lifts at 900.
        for (int y = 40; y <= 900; y += 40) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, 900, 0));
        assertTrue("the pull did not start a refresh", layout.isRefreshing());
        // Robolectric draws no frames by itself: draw the window as the display would, each frame
        // at the clock's time, so the spinner's animation runs to its end and the list refreshes
        View root = layout.getRootView();
        // Math.max keeps the bitmap at least 1×1, since createBitmap rejects a zero width or
        // height for a root that has no size yet.
        Bitmap frame = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        try {
            // The framework's private drawing time is set to the current clock before each draw,
            // so the animation sees time passing: 20 frames of 50 ms cover one second.
            Field attachInfoField = View.class.getDeclaredField("mAttachInfo");
            attachInfoField.setAccessible(true);
            Object attachInfo = attachInfoField.get(root);
            Field drawingTime = attachInfo.getClass().getDeclaredField("mDrawingTime");
            drawingTime.setAccessible(true);
            for (int i = 0; i < 20; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                drawingTime.setLong(attachInfo, SystemClock.uptimeMillis());
                root.draw(new Canvas(frame));
            }
        } catch (ReflectiveOperationException e) {
            // A missing framework field turns into a test failure instead of a checked exception.
            throw new AssertionError(e);
        } finally {
            // Real view animations are switched off again even on failure, so later tests run with
            // the default.
            org.robolectric.shadows.ShadowView.setUseRealViewAnimations(false);
        }
    }

    // ------------------------------------------------------------------ recommend list

    @Test
    public void recommendShowsOtherUsersAsCardsAndPullReloads() throws Exception {
        OneHomeActivity home = homeWithRecommendList();
        RecyclerView list = recommendList(home);
        assertEquals(5, itemCount(list));                       // 502..506: everyone but me
        // The empty view stays hidden while the list has cards.
        assertEquals(View.GONE, home.findViewById(R.id.recommend_empty).getVisibility());
        View first = list.getChildAt(0);
        assertEquals("Ming", text(first, R.id.recommend_item_nick));
        assertEquals("31岁", text(first, R.id.recommend_item_age));
        // The city is compared with the server's row rather than with a literal.
        JSONObject ming = server.user("502");
        assertEquals(ming.getString("city"), text(first, R.id.recommend_item_address));
        assertEquals("离线", text(first, R.id.recommend_item_state)); // 502 has no IM socket open
        String interest = text(first, R.id.recommend_item_title);
        // The card's title is one of Ming's interests; since which one is not fixed, any matching
        // name passes.
        assertTrue(interest, ming.getJSONArray("interest").stream().anyMatch(i -> interest.equals(((JSONObject) i).getString("name"))));
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) home.findViewById(R.id.recommend_swipe_layout);
        assertFalse(swipe.isRefreshing());

        // a new user joins; pulling the list down asks the server again and shows them
        JSONObject newcomer = JSONObject.parseObject("{\"userId\":\"599\",\"nickName\":\"Newcomer\",\"sex\":1,"
                + "\"age\":22,\"city\":\"Xiamen\",\"userIcon\":\"u5.png\",\"interest\":[]}");
        synchronized (server) {
            server.table("users").add(newcomer);
        }
        try {
            // The request count is noted first, so only the requests made after the pull are
            // searched below.
            int requests = server.requests().size();
            pull(swipe);
            runUntil(() -> itemCount(list) == 6);
            assertTrue(server.requests().subList(requests, server.requests().size()).contains("/v1/getRecommendUsers.dx"));
            runUntil(() -> !swipe.isRefreshing());
        } finally {
            synchronized (server) {
                // Removing the newcomer in finally keeps later tests at five recommended users.
                server.table("users").remove(newcomer);
            }
        }
    }

    @Test
    public void failedRecommendRequestShowsEmptyView() throws Exception {
        OneHomeActivity home = homeWithRecommendList();
        // the server can no longer be reached
        APIClient.init("http://127.0.0.1:1", null, null, "1.0", app().getPackageName(), 0, "");
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) home.findViewById(R.id.recommend_swipe_layout);
        pull(swipe);
        runUntil(() -> home.findViewById(R.id.recommend_empty).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, recommendList(home).getVisibility());
        runUntil(() -> !swipe.isRefreshing());
    }

    @Test
    public void recommendRefusedByServerShowsEmptyView() throws Exception {
        OneHomeActivity home = homeWithRecommendList();
        // the session ends on the server (token replaced), so the next request is refused
        synchronized (server) {
            // The app keeps sending its old token, which no longer matches the user's row.
            server.user("501").put("token", "expired");
        }
        pull((SwipeRefreshLayout) home.findViewById(R.id.recommend_swipe_layout));
        runUntil(() -> home.findViewById(R.id.recommend_empty).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, recommendList(home).getVisibility());
    }

    // ------------------------------------------------------------------ user detail

    @Test
    public void detailShowsUserStepsToNextAndSaysHi() throws Exception {
        OneHomeActivity home = homeWithRecommendList();
        OneDetailActivity detail = openDetail(home, "Ming");
        // The detail intent carries the ids the page can step through: five, matching the list,
        // with the clicked card 502 first.
        ArrayList<OneDetailBean> ids = detail.getIntent().getParcelableArrayListExtra("userIds");
        assertEquals(5, ids.size());
        assertEquals("502", ids.get(0).id);
        // header, info tab, photos
        assertEquals("离线", text(detail, R.id.detail_top_online));
        assertTrue(text(detail, R.id.detail_top_info).contains("31岁"));
        // The photo count arrives after the header, so the test waits for it.
        runUntil(() -> "相册(1)".equals(text(detail, R.id.detail_top_photo_title)));
        // The info tab's views are inflated later, so the test waits until the sign view exists.
        runUntil(() -> detail.findViewById(R.id.detail_info_sign) != null);
        assertEquals(server.user("502").getString("sign"), text(detail, R.id.detail_info_sign));
        assertEquals(server.user("502").getString("occupation"), text(detail, R.id.detail_info_occupation));
        // interactions tab: the seed's Q&A with Ming's answer checked
        ViewPager pager = (ViewPager) detail.findViewById(R.id.detail_view_pager);
        ((android.view.ViewGroup) detail.findViewById(R.id.detail_tab_indictor)).getChildAt(1).performClick();
        assertEquals(1, pager.getCurrentItem());
        runUntil(() -> detail.findViewById(R.id.detail_interact_question) != null);
        assertEquals("周末你最喜欢做什么？", text(detail, R.id.detail_interact_question));

        // next user
        detail.findViewById(R.id.one_detail_next).performClick();
        runUntil(() -> "Hao".equals(text(detail, R.id.detail_top_nick)) && "相册(2)".equals(text(detail, R.id.detail_top_photo_title)));
        // textOrNull is used because the sign view may be missing while the page switches users.
        runUntil(() -> server.user("503").getString("sign").equals(textOrNull(detail, R.id.detail_info_sign)));

        // say hi: greeting stored for 503, then the button opens the chat with 503
        TextView sayHi = (TextView) detail.findViewById(R.id.one_info_say_layout);
        runUntil(() -> "打招呼".equals(sayHi.getText().toString()));
        // The message count is noted before the greeting, so exactly one new row can be expected.
        int messages = server.table("messages").size();
        sayHi.performClick();
        // The button's label changing is the sign that the greeting request finished.
        runUntil(() -> "聊天".equals(sayHi.getText().toString()));
        assertEquals("打招呼成功", ShadowToast.getTextOfLatestToast());
        JSONObject greeting;
        synchronized (server) {
            assertEquals(messages + 1, server.table("messages").size());
            // The last row is taken as the greeting, since the count grew by exactly one.
            greeting = server.table("messages").getJSONObject(server.table("messages").size() - 1);
        }
        assertEquals("501", greeting.getString("from"));
        assertEquals("503", greeting.getString("to"));
        assertEquals("10001", greeting.getString("typeId"));
        // the sent greeting is kept locally too: the inbox has the conversation with 503
        runUntil(() -> com.midenix.pelrorel.dao.DataAccess.queryAllMsgInbox().stream()
                .anyMatch(b -> "503".equals(b.getUserId())));
        // A second click on the same button now starts the chat instead of greeting again.
        sayHi.performClick();
        Intent chat = shadowOf(app()).getNextStartedActivity();
        assertEquals(OneChatNewActivity.class.getName(), chat.getComponent().getClassName());
        MessageInboxBean inbox = chat.getParcelableExtra("key_inbox");
        assertEquals("503", inbox.getUserId());
    }

    @Test
    public void detailClosedBeforeItsInteractionsArrive() throws Exception {
        OneHomeActivity home = homeWithRecommendList();
        // The first card is 502, as the order asserted in the other tests shows.
        recommendList(home).getChildAt(0).performClick();
        ActivityController<OneDetailActivity> detail;
        synchronized (server) {     // the user's data reaches the page only below
            // The page is set up while the lock is held, so its requests cannot be answered until
            // the lock is released below.
            detail = Robolectric.buildActivity(OneDetailActivity.class, shadowOf(app()).getNextStartedActivity()).setup();
        }
        // The count is taken before this page's interactions request, so the later check expects
        // exactly one more.
        long asked = server.requests().stream().filter("/v1/getInteraction.dx"::equals).count();
        // Sleeps 10 ms between checks until TestSupport.requestsDone reports true, letting the
        // user's data reach the page first.
        while (!TestSupport.requestsDone()) {
            Thread.sleep(10);
        }
        // the user arrives, the interactions tab asks while the stand-in holds its reply, the page closes
        synchronized (server) {
            // Allows up to 50 steps of 100 ms of looper time for the interactions list to be
            // inflated.
            for (int i = 0; i < 50 && detail.get().findViewById(R.id.detail_interact_recycler) == null; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
            assertNotNull(detail.get().findViewById(R.id.detail_interact_recycler));
            // The page is destroyed while the lock still blocks the interactions reply, so that
            // reply can only arrive after the page is gone.
            detail.pause().stop().destroy();
        }
        TestSupport.settle();
        // Exactly one more request shows that the closed page asked once and did not ask again.
        assertEquals(asked + 1, server.requests().stream().filter("/v1/getInteraction.dx"::equals).count());
    }

    private static String textOrNull(Activity a, int id) {
        View v = a.findViewById(id);
        // Returns null when the view is missing or not a TextView, so callers can pass it to
        // equals without a null check.
        return v instanceof TextView ? ((TextView) v).getText().toString() : null;
    }

    @Test
    public void blockThenStatusThenUnblockAndReportOnTheShownUser() throws Exception {
        OneHomeActivity home = homeWithRecommendList();
        OneDetailActivity detail = openDetail(home, "Ming");
        // Stepping to the next user first shows that the actions below target the user now on
        // screen, not the one that was clicked.
        detail.findViewById(R.id.one_detail_next).performClick();   // now Hao (503)
        runUntil(() -> "Hao".equals(text(detail, R.id.detail_top_nick)) && hasRelationship(detail));

        // block: popup label, confirm dialog, spinner, server, toast, spinner closed
        PopupWindow more = openMore(detail);
        assertEquals("屏蔽", text(more.getContentView(), R.id.detail_report));
        more.getContentView().findViewById(R.id.detail_report).performClick();
        // Idling commits the confirm dialog fragment the item opened.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment confirm = shownDialog(detail, com.midenix.pelrorel.view.custome.PTDialogFragment.class);
        assertNotNull("no confirm dialog", confirm);
        // The reply is held back so the progress dialog is showing when it arrives.
        clickWhileServerBusy(confirm.getView().findViewById(R.id.mydialog_confirm_btn));
        runUntil(() -> "屏蔽成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(blocked("501", "503"));
        // Only 503 is blocked, not 502, the user the page opened with.
        assertFalse(blocked("501", "502"));
        runUntil(() -> !progressShown(detail));
        // the status is fetched again: the popup now offers unblocking
        runUntil(() -> {
            PopupWindow p = openMore(detail);
            boolean unblock = "取消屏蔽".equals(text(p.getContentView(), R.id.detail_report));
            p.dismiss();
            return unblock;
        });

        // unblock
        more = openMore(detail);
        // Unblocking goes straight from the popup item, with no confirm dialog and no held reply.
        more.getContentView().findViewById(R.id.detail_report).performClick();
        runUntil(() -> "取消屏蔽成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(blocked("501", "503"));

        // report, reason 2
        more = openMore(detail);
        assertEquals("举报", text(more.getContentView(), R.id.detail_cancel));
        more.getContentView().findViewById(R.id.detail_cancel).performClick();
        // After the report item is tapped, the reasons popup is the latest popup shown.
        PopupWindow reasons = shadowOf(app()).getLatestPopupWindow();
        assertTrue(reasons.isShowing());
        clickWhileServerBusy(reasons.getContentView().findViewById(R.id.p_more_report2));
        runUntil(() -> "举报成功".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject report;
        synchronized (server) {
            // The first report by 501 is this one, since forgetRelations cleared earlier ones.
            report = (JSONObject) server.table("reports").stream()
                    .filter(o -> "501".equals(((JSONObject) o).getString("userId"))).findFirst().orElse(null);
        }
        assertNotNull(report);
        assertEquals("503", report.getString("targetId"));
        // The stored reason 2 matches the second reason item that was tapped.
        assertEquals(2, report.getIntValue("reason"));
        runUntil(() -> !progressShown(detail));
        runUntil(() -> {
            PopupWindow p = openMore(detail);
            boolean reported = "已举报".equals(text(p.getContentView(), R.id.detail_cancel));
            p.dismiss();
            return reported;
        });
    }

    // ------------------------------------------------------------------ album viewer

    @Test
    public void photoTapOpensAlbumWithCounterAndDates() throws Exception {
        OneHomeActivity home = homeWithRecommendList();
        OneDetailActivity detail = openDetail(home, "Hao");
        RecyclerView photos = (RecyclerView) detail.findViewById(R.id.detail_top_photos);
        // 503 has two photos; the second one is clicked.
        runUntil(() -> photos.getChildCount() == 2);
        photos.getChildAt(1).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(detail).getNextStartedActivityForResult();
        // The album is started for a result, with this request code.
        assertEquals(17, started.requestCode);
        Intent intent = started.intent;
        assertEquals(OneDetailAlbumActivity.class.getName(), intent.getComponent().getClassName());
        OneDetailAlbumActivity album = start(OneDetailAlbumActivity.class, intent);
        // The counter shows the tapped photo as position 2 of 2.
        assertEquals("相册详情(2/2)", text(album, R.id.detail_album_num));
        SimpleDateFormat day = new SimpleDateFormat("yyyy/MM/dd");
        ViewPager pager = (ViewPager) album.findViewById(R.id.detail_album_view_pager);
        // The pager's pages must exist before shownDate can look them up.
        runUntil(() -> pager.getChildCount() > 0);
        assertEquals(day.format(new Date(1701500000000L)), shownDate(album, pager));   // older photo is second
        pager.setCurrentItem(0);
        // Idling lets the page change update the counter and the shown page.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("相册详情(1/2)", text(album, R.id.detail_album_num));
        assertEquals(day.format(new Date(1702000000000L)), shownDate(album, pager));
        assertEquals("打招呼", text(album, R.id.detail_album_say_hi));
        album.findViewById(R.id.detail_album_back).performClick();
        assertTrue(album.isFinishing());
    }

    /** The date on the album page shown now (FragmentPagerAdapter tags its pages by position). */
    private static String shownDate(FragmentActivity album, ViewPager pager) {
        Fragment page = album.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + pager.getId() + ":" + pager.getCurrentItem());
        assertNotNull(page);
        return ((TextView) page.getView().findViewById(R.id.detail_album_date)).getText().toString();
    }

    // ------------------------------------------------------------------ detail fragment

    public static class DetailEvents {
        /**
         * Events are kept in the order the bus delivers them.
         */
        final List<OneDetailEvent> events = new ArrayList<>();

        @Subscribe
        public void onEvent(OneDetailEvent event) {
            events.add(event);
        }
    }

    @Test
    public void detailFragmentShowsUserPostsEventAndBlocks() throws Exception {
        loginAs("501", "pass501");
        DetailEvents events = new DetailEvents();
        // Registered before the fragment starts so its event is caught; unregistered in finally so
        // the default bus keeps no reference to this object.
        EventBus.getDefault().register(events);
        try {
            FragmentActivity host = hostOf("504");
            runUntil(() -> "Lily".equals(text(host, R.id.detail_top_nick)) && hasRelationship(host)
                    && "相册(2)".equals(text(host, R.id.detail_top_photo_title)));
            // Exactly one event is posted, and it carries the shown user, 504.
            assertEquals(1, events.events.size());
            assertEquals("504", events.events.get(0).userView.getUserId());
            assertEquals(View.VISIBLE, host.findViewById(R.id.detail_top_voice).getVisibility());

            PopupWindow more = openMore(host);
            more.getContentView().findViewById(R.id.detail_report).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // The confirm button is clicked with the reply held back, as in the detail activity
            // test.
            clickWhileServerBusy(shownDialog(host, com.midenix.pelrorel.view.custome.PTDialogFragment.class)
                    .getView().findViewById(R.id.mydialog_confirm_btn));
            runUntil(() -> "屏蔽成功".equals(ShadowToast.getTextOfLatestToast()));
            assertTrue(blocked("501", "504"));
            runUntil(() -> !progressShown(host));

            host.findViewById(R.id.detail_nav_quit).performClick();
            assertTrue(host.isFinishing());
        } finally {
            EventBus.getDefault().unregister(events);
        }
    }

    /** A new activity showing a detail fragment for userId. */
    private static FragmentActivity hostOf(String userId) {
        // A plain FragmentActivity hosts the fragment, so it is tested apart from
        // OneDetailActivity.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        OneDetailFragment fragment = new OneDetailFragment();
        Bundle args = new Bundle();
        args.putString("userId", userId);
        fragment.setArguments(args);
        // commitNow adds the fragment at once, so it is attached when hostOf returns.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return host;
    }

    @Test
    public void closedDetailFragmentLeavesNoPagesBehind() throws Exception {
        loginAs("501", "pass501");
        FragmentActivity host = hostOf("504");
        runUntil(() -> host.findViewById(R.id.detail_info_sign) != null);
        android.support.v4.app.FragmentManager fm = host.getSupportFragmentManager();
        // Removing the only fragment must leave the activity's manager empty, so nothing the
        // detail fragment added there outlives it.
        fm.beginTransaction().remove(fm.getFragments().get(0)).commitNow();
        assertEquals(0, fm.getFragments().size());
    }

    /** Reports (reason 1) on a page whose user's info never comes: 598 has left since. */
    private static void reportGoneUser(FragmentActivity page) throws Exception {
        // The report item works only after the relationship status has arrived.
        runUntil(() -> hasRelationship(page));
        openMore(page).getContentView().findViewById(R.id.detail_cancel).performClick();
        clickWhileServerBusy(shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.p_more_report1));
        // The toast and the absence of the progress dialog show that the failed report was handled
        // on this page.
        runUntil(() -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()) && !progressShown(page));
    }

    @Test
    public void reportBeforeTheUserInfoArrives() throws Exception {
        loginAs("501", "pass501");
        reportGoneUser(hostOf("598"));
        // The same report is repeated on a full OneDetailActivity, given 598 through its
        // "userData" extra.
        reportGoneUser(start(OneDetailActivity.class, new Intent(app(), OneDetailActivity.class).putExtra("userData", "598")));
    }
}
