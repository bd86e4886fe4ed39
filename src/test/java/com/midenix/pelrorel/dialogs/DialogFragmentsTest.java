/*
 * Robolectric tests of the dialog fragments and DialogUtils show methods on a live
 * OneSpaceSetActivity. openHost builds a new activity for each test, and fm is its support
 * fragment manager. Each dialog goes through the same cycle: show, then shown() idles the main
 * looper so the transaction commits and asserts the dialog is visible; tap() clicks a view in the
 * dialog window and idles again so any dismiss takes effect. Calls records listener callbacks as
 * strings in order, so a whole exchange is checked by comparing toString() with a string such as
 * "[cancel, confirm]". The last test recreates the activity to see which dialogs are restored.
 */
package com.midenix.pelrorel.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import com.midenix.pelrorel.R;
import com.midenix.pelrorel.TestSupport;
import com.midenix.pelrorel.model.bean.MessageBean;
import com.midenix.pelrorel.one.myspace.set.OneSpaceSetActivity;
import com.midenix.pelrorel.util.DialogUtils;
import com.midenix.pelrorel.view.custome.CommonDialogListener;
import com.midenix.pelrorel.view.custome.GetRedBagDialogFragment;
import com.midenix.pelrorel.view.custome.ImageOneButtonDialog;
import com.midenix.pelrorel.view.custome.MyDialogListener;
import com.midenix.pelrorel.view.custome.RegisterSucessDialog;
import com.midenix.pelrorel.view.custome.SendOneGiftNoWriteDialog;
import com.midenix.pelrorel.view.custome.SignStateDialog;
import com.midenix.pelrorel.view.custome.TwoButtonDialog;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;

/** view/custome dialog fragments and DialogUtils wrappers on a real screen, buttons clicked. */
@RunWith(RobolectricTestRunner.class)
public class DialogFragmentsTest {

    /**
     * One recorder serves both listener interfaces; both onCancel overloads add the same "cancel",
     * so the recorded order reads alike for either kind of dialog.
     */
    static class Calls extends ArrayList<String> implements MyDialogListener, CommonDialogListener {
        public void onConfirm(DialogFragment dialog) {
            add("confirm");
        }

        public void onCancel() {
            add("cancel");
        }

        public void onCancel(DialogFragment dialog) {
            add("cancel");
        }
    }

    private ActivityController<OneSpaceSetActivity> controller;
    private OneSpaceSetActivity host;
    private FragmentManager fm;

    @BeforeClass
    public static void startBackend() throws Exception {
        TestSupport.reset();
    }

    @Before
    public void openHost() {
        // setup() takes the activity through create, start and resume, so the fragment manager can
        // commit dialog shows.
        controller = Robolectric.buildActivity(OneSpaceSetActivity.class).setup();
        host = controller.get();
        fm = host.getSupportFragmentManager();
    }

    private static <T extends DialogFragment> T shown(T dialog) {
        // Showing a dialog fragment commits a transaction later, so the looper must be idled
        // before the dialog exists and shows.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(showing(dialog));
        return dialog;
    }

    private static View view(DialogFragment dialog, int id) {
        // Looks the view up in the Dialog's window, where the dialog's content lives.
        return dialog.getDialog().findViewById(id);
    }

    private static String text(DialogFragment dialog, int id) {
        return ((TextView) view(dialog, id)).getText().toString();
    }

    private static void tap(DialogFragment dialog, int id) {
        view(dialog, id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean showing(DialogFragment dialog) {
        // All three conditions must hold, so a dismissed dialog reads false even though the
        // fragment object still exists.
        return dialog.isAdded() && dialog.getDialog() != null && dialog.getDialog().isShowing();
    }

    @Test
    public void twoButtonDialogsReachTheirListenersAsTheWrappersSay() {
        // Block confirm: only confirm is forwarded.
        Calls pt = new Calls();
        // Cancel on this first dialog closes it without recording anything; a second dialog takes
        // the confirm, so the list ends as "[confirm]".
        DialogFragment d = shown(DialogUtils.showPTDialogFragment("确定要屏蔽当前用户吗？", pt, fm));
        assertEquals("确定要屏蔽当前用户吗？", text(d, R.id.mydialog_content));
        tap(d, R.id.mydialog_cancel_btn);
        assertFalse(showing(d));
        tap(shown(DialogUtils.showPTDialogFragment("x", pt, fm)), R.id.mydialog_confirm_btn);
        assertEquals("[confirm]", pt.toString());

        // The profile editors' save question forwards both buttons.
        Calls save = new Calls();
        // Arguments are content, cancel label, then confirm label, so the cancel button reads the
        // second one.
        d = shown(DialogUtils.showDialogFragment("是否保存", "否", "是", save, fm));
        assertEquals("否", text(d, R.id.mydialog_cancel_btn));
        tap(d, R.id.mydialog_cancel_btn);
        tap(shown(DialogUtils.showDialogFragment("是否保存", "否", "是", save, fm)), R.id.mydialog_confirm_btn);
        assertEquals("[cancel, confirm]", save.toString());

        // Two buttons (new and old layout): both buttons reach the listener, then close.
        Calls two = new Calls();
        // An empty first argument hides mydialog_content, and the message appears in
        // tv_dialog_message instead.
        d = shown(DialogUtils.showTwoBtnDialogFragmentNew("", "今天的消息已用完", two, fm));
        assertEquals(View.GONE, view(d, R.id.mydialog_content).getVisibility());
        assertEquals("今天的消息已用完", text(d, R.id.tv_dialog_message));
        tap(d, R.id.mydialog_cancel_btn);
        // Built with its constructor and shown with show(fm) rather than through DialogUtils; the
        // third argument becomes the confirm button's label.
        TwoButtonDialog old = new TwoButtonDialog("标题", "消息", "去看看");
        old.setListener(two);
        old.show(fm);
        assertEquals("去看看", text(shown(old), R.id.mydialog_confirm_btn));
        tap(old, R.id.mydialog_confirm_btn);
        assertFalse(showing(old));
        assertEquals("[cancel, confirm]", two.toString());

        // CommonDialogListener dialogs: the listener decides about closing.
        Calls gift = new Calls();
        SendOneGiftNoWriteDialog guide = SendOneGiftNoWriteDialog.newInstance();
        guide.setBtnCancleText("免费也不送");
        guide.setBtnConfirmText("免费试送");
        guide.setListener(gift);
        guide.show(fm, "");
        assertEquals("免费也不送", text(shown(guide), R.id.cencle));
        tap(guide, R.id.cencle);
        tap(guide, R.id.ok);
        // Both buttons were tapped, yet the dialog stays open, because Calls never dismisses it
        // and these dialogs leave closing to the listener.
        assertTrue(showing(guide));
        Calls image = new Calls();
        d = shown(DialogUtils.showImageTwoButtonDialog("开通会员", R.drawable.dialog_image_cancel, "立即开通", image, fm));
        tap(d, R.id.iv_cancel);
        tap(d, R.id.ok);
        assertEquals("[cancel, confirm]", gift.toString());
        assertEquals("[cancel, confirm]", image.toString());
    }

    @Test
    public void homeExitDialogConfirmLeavesTheApp() {
        DialogUtils.showHomeExitDialog(fm, host);
        // Runs the pending show so findFragmentByTag("dialog") can find the dialog at once.
        fm.executePendingTransactions();
        DialogFragment exit = shown((DialogFragment) fm.findFragmentByTag("dialog"));
        assertEquals("确认要退出" + host.getString(R.string.app_new_name) + "吗?", text(exit, R.id.mydialog_content));
        tap(exit, R.id.mydialog_cancel_btn);
        // Cancel only closes the dialog; confirm on a second copy finishes the host activity.
        assertFalse(host.isFinishing());
        DialogUtils.showHomeExitDialog(fm, host);
        fm.executePendingTransactions();
        tap(shown((DialogFragment) fm.findFragmentByTag("dialog")), R.id.mydialog_confirm_btn);
        assertTrue(host.isFinishing());
    }

    @Test
    public void oneButtonAndNoticeDialogsReachTheirListeners() {
        // Single button: confirm leaves closing to the listener.
        Calls single = new Calls();
        DialogFragment d = shown(DialogUtils.showSingleButtonFragment("内容", "知道了", single, fm));
        tap(d, R.id.mydialog_confirm_btn);
        // Confirm leaves the single-button dialog open, while cancel on the next line closes it.
        assertTrue(showing(d));
        tap(d, R.id.mydialog_cancel_btn);
        assertFalse(showing(d));

        // HTML content; a null listener is allowed.
        d = shown(DialogUtils.showOneButtonContentDialog("<b>恭喜</b>获得奖励", single, fm));
        // The HTML content is rendered, so the displayed text has no tags.
        assertEquals("恭喜获得奖励", text(d, R.id.content));
        tap(d, R.id.btn_right);
        assertFalse(showing(d));
        // With a null listener the button must still close the dialog without throwing.
        tap(shown(DialogUtils.showOneButtonContentDialog("x", null, fm)), R.id.btn_right);

        ImageOneButtonDialog notice = ImageOneButtonDialog.newInstance();
        notice.setImg(R.drawable.dialog_image_top);
        notice.setContent("对方已将你屏蔽");
        notice.setListener(single);
        notice.show(fm, "");
        assertEquals("对方已将你屏蔽", text(shown(notice), R.id.tv_dialog_content));
        tap(notice, R.id.ok);

        // The red packet's "get" works once approved (applied after show).
        d = shown(DialogUtils.showUploadUserIconDialogFragment("上传头像", "有头像的人更受欢迎", single, fm));
        tap(d, R.id.mydialog_confirm_btn);
        tap(shown(DialogUtils.showUserIconCheckingDialogFragment("头像审核中", "x", single, fm)), R.id.close);
        d = shown(DialogUtils.showGetRedBagDialogFragment("恭喜获得红包", "5元", single, fm, false));
        // The last argument false starts the "get" button disabled; setApprove(true) after the
        // show enables it.
        assertFalse(view(d, R.id.btn_get).isEnabled());
        ((GetRedBagDialogFragment) d).setApprove(true);
        tap(d, R.id.btn_get);
        assertFalse(showing(d));
        // The seven entries come in order from single-button confirm and cancel, the content
        // dialog, the notice, the upload-icon confirm, the checking dialog's close (cancel), and
        // the red packet's get.
        assertEquals("[confirm, cancel, confirm, confirm, confirm, cancel, confirm]", single.toString());

        // The sign-in state also closes on a tap anywhere.
        d = shown(DialogUtils.showSignFinishDialog("签到成功，获得10积分", fm));
        tap(d, R.id.close);
        assertFalse(showing(d));
        SignStateDialog state = new SignStateDialog("已连续签到3天");
        state.show(fm);
        // Clicking the root view of the sign-in state dialog dismisses it.
        shown(state).getView().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(showing(state));
    }

    @Test
    public void progressClosesByCallOrAfterTenSeconds() {
        DialogFragment progress = shown(DialogUtils.showProgressFragment("正在加载", fm));
        assertEquals(View.VISIBLE, view(progress, R.id.dialog_loading_hint).getVisibility());
        // closeProgressFragment takes no dialog reference, so it closes the one progress dialog
        // shown through DialogUtils.
        DialogUtils.closeProgressFragment();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(showing(progress));

        // A null hint hides the hint view; this dialog closes on its own once ten seconds of
        // looper time pass.
        progress = shown(DialogUtils.showProgressFragment(null, fm, true));
        assertEquals(View.GONE, view(progress, R.id.dialog_loading_hint).getVisibility());
        // idleFor advances the looper clock: at 9 s the dialog is still showing, and one more
        // second closes it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertTrue(showing(progress));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(showing(progress));
    }

    @Test
    public void registerSuccessShowsTheCloseIconOnlyWhenAskedTo() {
        RegisterSucessDialog withClose = RegisterSucessDialog.getInstance();
        withClose.setContent("注册成功，送你100积分");
        withClose.setCloseButtonVisible(true);
        withClose.show(fm, "register");
        assertEquals("注册成功，送你100积分", text(shown(withClose), R.id.tv_content));
        assertEquals(View.VISIBLE, view(withClose, R.id.iv_close).getVisibility());
        tap(withClose, R.id.iv_close);
        assertFalse(showing(withClose));

        RegisterSucessDialog withoutClose = RegisterSucessDialog.getInstance();
        withoutClose.setCloseButtonVisible(false);
        withoutClose.show(fm, "register");
        assertEquals(View.GONE, view(shown(withoutClose), R.id.iv_close).getVisibility());
        tap(withoutClose, R.id.btn_ok);
        assertFalse(showing(withoutClose));
    }

    @Test
    public void recreatedScreenKeepsTheRedPacketAndNoticeDialogsAndClosesTheQuestions() {
        MessageBean message = new MessageBean();
        message.setNickName("Lily");
        // Five dialogs are shown with no dismiss, three through DialogUtils and two built
        // directly, with listeners from this activity.
        DialogUtils.showRedbagRushDialogFragment("7", message, new Calls(), fm);
        DialogUtils.showRedbagStateDialogFragment("7", message, new Calls(), fm, 1);
        DialogUtils.showOneButtonContentDialog("<b>恭喜</b>获得奖励", null, fm);
        new TwoButtonDialog("标题", "消息").show(fm);
        SendOneGiftNoWriteDialog gift = SendOneGiftNoWriteDialog.newInstance();
        gift.setListener(new Calls());
        gift.show(fm, "gift");
        shadowOf(Looper.getMainLooper()).idle();

        // recreate() destroys the activity and builds a new one from its saved state, so restored
        // fragments are found in the new fragment manager.
        FragmentManager again = controller.recreate().get().getSupportFragmentManager();
        shadowOf(Looper.getMainLooper()).idle();
        // The red packet dialogs come back with their bound data, such as the sender's nickname.
        assertEquals("Lily", text((DialogFragment) again.findFragmentByTag("RedbagRushDialogFragment"), R.id.username));
        assertEquals("Lily", text((DialogFragment) again.findFragmentByTag("RedbagStateDialogFragment"), R.id.username));
        assertEquals("恭喜获得奖励", text((DialogFragment) again.findFragmentByTag("CommonOneChoiceDialogFragment"), R.id.content));
        // Their listeners stayed with the old screen.
        assertNull(again.findFragmentByTag("dialog"));
        assertNull(again.findFragmentByTag("gift"));
    }
}
