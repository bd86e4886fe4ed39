/*
 * Checks the novice-task dialog against the in-process BackendServer. The test seeds a user with
 * only a nickname, one photo and one stored message, signs in as that user through UserPreference,
 * and shows NewTaskDialogFragment over a fresh OneSpaceSetActivity. It reads each task's tick from
 * the drawable resource its ImageView was created from. It then closes that dialog and shows new
 * instances to follow two rows: the profile row leads to OneHomeActivity on the my-space tab, and
 * the moment row opens a popup whose album button starts the picture picker.
 */
package com.midenix.pelrorel.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import com.midenix.pelrorel.one.myspace.album.OneMySpacePhotoActivity;
import com.midenix.pelrorel.one.myspace.set.OneSpaceSetActivity;
import com.midenix.pelrorel.view.custome.NewTaskDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;
import backend.ChatRoutes;

/** Novice tasks: the dialog ticks the tasks the stand-in reports done; its rows lead on. */
@RunWith(RobolectricTestRunner.class)
public class NewTaskDialogTest {

    /**
     * Each call builds and sets up a new host activity, so every dialog instance gets its own
     * screen.
     */
    private NewTaskDialogFragment show() {
        NewTaskDialogFragment dialog = NewTaskDialogFragment.newInstance();
        dialog.show(Robolectric.buildActivity(OneSpaceSetActivity.class).setup().get().getSupportFragmentManager());
        // Idling the main looper lets the show transaction commit, so getView() is not null when
        // the caller uses the returned dialog.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    private static boolean ticked(NewTaskDialogFragment dialog, int id) {
        ImageView tick = (ImageView) dialog.getView().findViewById(id);
        // A tick counts as set only when its drawable was created from the selected-icon resource,
        // so any other image reads as not ticked.
        return shadowOf(tick.getDrawable()).getCreatedFromResId() == R.drawable.selecticon_select;
    }

    private static String redText(NewTaskDialogFragment dialog) {
        return ((TextView) dialog.getView().findViewById(R.id.text_red)).getText().toString();
    }

    @Test
    public void tasksAreTickedFromTheUsersDataAndRowsLeadOn() throws Exception {
        // Rows added below go into the shared server's tables and are not removed by this test.
        BackendServer server = TestSupport.server();
        // A new user (nickname only) with one photo who greeted Lily.
        JSONObject me = new JSONObject(true).fluentPut("userId", String.valueOf(server.nextId()))
                .fluentPut("token", "t").fluentPut("nickName", "Newbie").fluentPut("sex", 0);
        server.table("users").add(me);
        String id = me.getString("userId");
        // Signs in as the row just added, using the same token "t" that the users row holds.
        UserPreference.setUser(id, "t");
        // The photo and the stored message are the user data the dialog reads; the assertions
        // below expect exactly the dynamic and reward ticks to result from them.
        server.table("photos").add(new JSONObject().fluentPut("_id", server.nextId()).fluentPut("userId", id)
                .fluentPut("image", "u1_p1.png"));
        ChatRoutes.storeMessage(server, me, "504", "10001", "你好");
        NewTaskDialogFragment dialog = show();
        // The tick state arrives after the dialog is shown, so the test waits for the dynamic tick
        // before it checks the others.
        TestSupport.idleUntil(() -> ticked(dialog, R.id.dynamic_select));
        assertTrue(ticked(dialog, R.id.reward_select));
        assertFalse(ticked(dialog, R.id.info_select) || ticked(dialog, R.id.date_select)
                || ticked(dialog, R.id.response_select));
        assertEquals("完成新手任务可领取240积分红包奖励哦", redText(dialog));
        dialog.getView().findViewById(R.id.close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // isAdded turning false after the close click and an idle shows that the dismissal was
        // committed.
        assertFalse(dialog.isAdded());

        // "Complete your profile" opens the my-space tab of home.
        show().getView().findViewById(R.id.information_layout).performClick();
        // A row click only records its intent on the application shadow; getNextStartedActivity
        // returns it without starting anything.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(OneHomeActivity.class.getName(), next.getComponent().getClassName());
        // The -1 default makes a missing "tab" extra fail rather than match.
        assertEquals(OneHomeActivity.TAB_MYSPACE, next.getIntExtra("tab", -1));

        // "Send a moment" shows its popup on the screen in front; its album button opens the picker.
        show().getView().findViewById(R.id.dynamic_layout).performClick();
        // The moment row shows its popup itself, so the test fetches it as the latest popup the
        // application recorded.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        pop.getContentView().findViewById(R.id.btn_album).performClick();
        // The album button closes the popup before the picker intent is checked.
        assertFalse(pop.isShowing());
        next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(OneSelectPictureActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(OneMySpacePhotoActivity.MY_SPACE_PHOTO_SELECT, next.getIntExtra("key_open_selectpic", 0));
    }
}
