package com.midenix.pelrorel.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.flyup.utils.UserPreference;
import com.midenix.pelrorel.R;
import com.midenix.pelrorel.TestSupport;
import com.midenix.pelrorel.one.OneSelectPictureActivity;
import com.midenix.pelrorel.one.home.OneHomeActivity;
import com.midenix.pelrorel.one.myspace.set.OneSpaceSetActivity;
import com.midenix.pelrorel.util.SharePreferenceUtil;
import com.midenix.pelrorel.view.custome.NewTaskDialogFragment;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;
import backend.ChatRoutes;

/**
 * Job F1, novice tasks: NewTaskDialogFragment asks "/confidante/getNoviceTaskStatus.dx", the
 * stand-in computes each task from the signed-in user's data in its store, and the dialog ticks
 * the finished ones; its rows open the profile page or the "send a moment" popup.
 */
@RunWith(RobolectricTestRunner.class)
public class NewTaskDialogTest {
    private static BackendServer server;

    private OneSpaceSetActivity host;
    private JSONObject me;

    @BeforeClass
    public static void startBackend() throws Exception {
        server = TestSupport.server();
    }

    /** A newly registered user as the server keeps one: nickname and sex only. */
    @Before
    public void signInNewUser() {
        me = new JSONObject(true);
        me.put("userId", String.valueOf(server.nextId()));
        me.put("token", "tok-" + me.getString("userId"));
        me.put("nickName", "Newbie");
        me.put("sex", 0);
        me.put("age", 0);
        me.put("sign", "");
        me.put("userIcon", "");
        server.table("users").add(me);
        UserPreference.setUser(me.getString("userId"), me.getString("token"));
        host = Robolectric.buildActivity(OneSpaceSetActivity.class).setup().get();
    }

    private NewTaskDialogFragment show() {
        NewTaskDialogFragment dialog = NewTaskDialogFragment.newInstance();
        dialog.show(host.getSupportFragmentManager());
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    private static boolean ticked(NewTaskDialogFragment dialog, int id) {
        ImageView tick = (ImageView) dialog.getView().findViewById(id);
        return shadowOf(tick.getDrawable()).getCreatedFromResId() == R.drawable.selecticon_select;
    }

    private static String redText(NewTaskDialogFragment dialog) {
        return ((TextView) dialog.getView().findViewById(R.id.text_red)).getText().toString();
    }

    private void addPhoto() {
        JSONObject photo = new JSONObject(true);
        photo.put("_id", server.nextId());
        photo.put("userId", me.getString("userId"));
        photo.put("image", "u1_p1.png");
        photo.put("createTime", System.currentTimeMillis());
        photo.put("desc", "");
        server.table("photos").add(photo);
    }

    @Test
    public void tasksAreTickedFromTheUsersRealData() throws Exception {
        // Has a photo and greeted a woman who has not answered: only "dynamic" and "hi" are done.
        addPhoto();
        JSONObject lily = server.user("504");
        JSONObject mei = server.user("505");
        ChatRoutes.storeMessage(server, me, "504", "10001", "你好");
        NewTaskDialogFragment dialog = show();
        TestSupport.idleUntil(() -> ticked(dialog, R.id.dynamic_select));
        assertTrue(ticked(dialog, R.id.reward_select));
        assertFalse(ticked(dialog, R.id.info_select));
        assertFalse(ticked(dialog, R.id.date_select));
        assertFalse(ticked(dialog, R.id.response_select));
        assertEquals("完成新手任务可领取240积分红包奖励哦", redText(dialog));
        String finishKey = "FINISH_NEW_TASK" + me.getString("userId");
        assertFalse(SharePreferenceUtil.getBoolean(finishKey, false));
        dialog.getView().findViewById(R.id.close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isAdded());

        // The profile is filled, Lily answers, Mei writes first and gets an answer: all done.
        me.put("userIcon", "u1.png");
        me.put("sign", "Hello there");
        me.put("occupation", "工程师");
        me.put("education", "本科");
        me.put("affective", "单身");
        me.put("height", 175);
        me.put("weight", 68);
        ChatRoutes.storeMessage(server, lily, me.getString("userId"), "10001", "你好呀");
        ChatRoutes.storeMessage(server, mei, me.getString("userId"), "10001", "在吗");
        ChatRoutes.storeMessage(server, me, "505", "10001", "在的");
        NewTaskDialogFragment done = show();
        TestSupport.idleUntil(() -> redText(done).startsWith("完成新手任务!"));
        for (int id : new int[]{R.id.info_select, R.id.date_select, R.id.dynamic_select, R.id.reward_select,
                R.id.response_select}) {
            assertTrue(ticked(done, id));
        }
        assertTrue(SharePreferenceUtil.getBoolean(finishKey, false));
    }

    @Test
    public void rowsOpenTheProfilePageOrTheMomentPopup() throws Exception {
        NewTaskDialogFragment dialog = show();
        TestSupport.idleUntil(() -> server.requests().contains("/confidante/getNoviceTaskStatus.dx"));

        // "Complete your profile" opens the my-space tab of home.
        dialog.getView().findViewById(R.id.information_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent profile = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(profile);
        assertEquals(OneHomeActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(OneHomeActivity.TAB_MYSPACE, profile.getIntExtra("tab", -1));
        assertFalse(dialog.isAdded());

        // "Send a moment" closes the dialog and shows the popup on the screen in front, whose album
        // button opens the picture picker in album-upload mode.
        NewTaskDialogFragment again = show();
        again.getView().findViewById(R.id.dynamic_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(again.isAdded());
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        pop.getContentView().findViewById(R.id.btn_album).performClick();
        assertFalse(pop.isShowing());
        Intent picker = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(OneSelectPictureActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals(4, picker.getIntExtra("KEY_SELECTPIC_LIMIT", 0));
        assertEquals(4386, picker.getIntExtra("key_open_selectpic", 0));
    }
}
