package com.midenix.pelrorel.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import com.midenix.pelrorel.R;
import com.midenix.pelrorel.TestSupport;
import com.midenix.pelrorel.one.myspace.set.OneSpaceSetActivity;
import com.midenix.pelrorel.util.DialogUtils;
import com.midenix.pelrorel.view.custome.CommonDialogListener;
import com.midenix.pelrorel.view.custome.GetRedBagDialogFragment;
import com.midenix.pelrorel.view.custome.ImageOneButtonDialog;
import com.midenix.pelrorel.view.custome.MyDialogListener;
import com.midenix.pelrorel.view.custome.PTDialogFragment;
import com.midenix.pelrorel.view.custome.ProgressDialogFragment;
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

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Job F1: the dialog fragments of view/custome and their DialogUtils wrappers, each shown from a
 * real screen of the app (the settings screen), its layout checked and its buttons clicked.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogFragmentsTest {

    /** Records what reached a listener, e.g. "confirm", "cancel". */
    static class Recorder implements MyDialogListener, CommonDialogListener {
        final List<String> calls = new ArrayList<>();

        @Override
        public void onConfirm(DialogFragment dialog) {
            calls.add("confirm");
        }

        @Override
        public void onCancel() {
            calls.add("cancel");
        }

        @Override
        public void onCancel(DialogFragment dialogFragment) {
            calls.add("cancel");
        }
    }

    private OneSpaceSetActivity host;
    private FragmentManager fm;

    @BeforeClass
    public static void startBackend() throws Exception {
        TestSupport.server();
    }

    @Before
    public void openHost() {
        host = Robolectric.buildActivity(OneSpaceSetActivity.class).setup().get();
        fm = host.getSupportFragmentManager();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View view(DialogFragment dialog, int id) {
        assertNotNull("dialog not shown", dialog.getDialog());
        View v = dialog.getDialog().findViewById(id);
        assertNotNull("view missing", v);
        return v;
    }

    private static String text(DialogFragment dialog, int id) {
        return ((TextView) view(dialog, id)).getText().toString();
    }

    private static void click(DialogFragment dialog, int id) {
        view(dialog, id).performClick();
        idle();
    }

    private static boolean showing(DialogFragment dialog) {
        return dialog.isAdded() && dialog.getDialog() != null && dialog.getDialog().isShowing();
    }

    @Test
    public void confirmDialogsForwardTheirButtonsAsTheWrappersSay() {
        // PT confirm through the wrapper: confirm is forwarded, cancel stops in the wrapper.
        Recorder pt = new Recorder();
        DialogFragment dialog = DialogUtils.showPTDialogFragment("确定要屏蔽当前用户吗？", pt, fm);
        idle();
        assertEquals("确定要屏蔽当前用户吗？", text(dialog, R.id.mydialog_content));
        click(dialog, R.id.mydialog_confirm_btn);
        assertEquals("[confirm]", pt.calls.toString());
        assertFalse(showing(dialog));

        dialog = DialogUtils.showPTDialogFragment("确定要屏蔽当前用户吗？", pt, fm);
        idle();
        click(dialog, R.id.mydialog_cancel_btn);
        assertEquals("[confirm]", pt.calls.toString());
        assertFalse(showing(dialog));

        // PT shown directly: its own cancel reaches the listener after closing.
        Recorder direct = new Recorder();
        PTDialogFragment ptDirect = new PTDialogFragment("内容", "留下", "离开");
        ptDirect.setonMyDialogBtnListener(direct);
        ptDirect.show(fm);
        idle();
        assertEquals("留下", text(ptDirect, R.id.mydialog_cancel_btn));
        assertEquals("离开", text(ptDirect, R.id.mydialog_confirm_btn));
        click(ptDirect, R.id.mydialog_cancel_btn);
        assertEquals("[cancel]", direct.calls.toString());
        assertFalse(showing(ptDirect));

        // The save question of the profile editors: both buttons are forwarded.
        Recorder save = new Recorder();
        dialog = DialogUtils.showDialogFragment("是否保存", "否", "是", save, fm);
        idle();
        assertEquals("是否保存", text(dialog, R.id.mydialog_content));
        assertEquals("否", text(dialog, R.id.mydialog_cancel_btn));
        assertEquals("是", text(dialog, R.id.mydialog_confirm_btn));
        click(dialog, R.id.mydialog_cancel_btn);
        assertEquals("[cancel]", save.calls.toString());
        assertFalse(showing(dialog));
        dialog = DialogUtils.showDialogFragment("是否保存", "否", "是", save, fm);
        idle();
        click(dialog, R.id.mydialog_confirm_btn);
        assertEquals("[cancel, confirm]", save.calls.toString());

        // Two buttons (new layout through the wrapper, old layout directly): both reach the listener, then close.
        Recorder two = new Recorder();
        dialog = DialogUtils.showTwoBtnDialogFragmentNew("", "今天的消息已用完", two, fm);
        idle();
        assertEquals(View.GONE, view(dialog, R.id.mydialog_content).getVisibility());
        assertEquals("今天的消息已用完", text(dialog, R.id.tv_dialog_message));
        click(dialog, R.id.mydialog_cancel_btn);
        assertFalse(showing(dialog));
        TwoButtonDialog old = new TwoButtonDialog("标题", "消息", "去看看");
        old.setListener(two);
        old.show(fm);
        idle();
        assertEquals("标题", text(old, R.id.mydialog_content));
        assertEquals("去看看", text(old, R.id.mydialog_confirm_btn));
        click(old, R.id.mydialog_confirm_btn);
        assertEquals("[cancel, confirm]", two.calls.toString());
        assertFalse(showing(old));
    }

    @Test
    public void homeExitDialogConfirmLeavesTheApp() {
        DialogUtils.showHomeExitDialog(fm, host);
        idle();
        DialogFragment exit = (DialogFragment) fm.findFragmentByTag("dialog");
        assertEquals("确认要退出" + host.getString(R.string.app_new_name) + "吗?", text(exit, R.id.mydialog_content));
        click(exit, R.id.mydialog_cancel_btn);
        assertFalse(host.isFinishing());

        DialogUtils.showHomeExitDialog(fm, host);
        idle();
        exit = (DialogFragment) fm.findFragmentByTag("dialog");
        click(exit, R.id.mydialog_confirm_btn);
        assertTrue(host.isFinishing());
    }

    @Test
    public void oneButtonDialogsReachTheirListeners() {
        // Single button: confirm leaves closing to the listener, the close icon closes and then cancels.
        Recorder single = new Recorder();
        DialogFragment dialog = DialogUtils.showSingleButtonFragment("内容", "知道了", single, fm);
        idle();
        click(dialog, R.id.mydialog_confirm_btn);
        assertTrue(showing(dialog));
        click(dialog, R.id.mydialog_cancel_btn);
        assertEquals("[confirm, cancel]", single.calls.toString());
        assertFalse(showing(dialog));

        // One button with HTML content; a null listener is allowed.
        dialog = DialogUtils.showOneButtonContentDialog("<b>恭喜</b>获得奖励", null, fm);
        idle();
        assertEquals("恭喜获得奖励", text(dialog, R.id.content));
        click(dialog, R.id.btn_right);
        assertFalse(showing(dialog));
        Recorder content = new Recorder();
        dialog = DialogUtils.showOneButtonContentDialog("内容", content, fm);
        idle();
        click(dialog, R.id.btn_right);
        assertEquals("[confirm]", content.calls.toString());

        // Picture + text + one button (the chat's "cannot send" notice): the listener decides.
        Recorder image = new Recorder();
        ImageOneButtonDialog imageOne = ImageOneButtonDialog.newInstance();
        imageOne.setImg(R.drawable.dialog_image_top);
        imageOne.setContent("对方已将你屏蔽");
        imageOne.setBtnConfirmText("确定");
        imageOne.setListener(image);
        imageOne.show(fm, "");
        idle();
        assertEquals("对方已将你屏蔽", text(imageOne, R.id.tv_dialog_content));
        click(imageOne, R.id.ok);
        assertEquals("[confirm]", image.calls.toString());

        // Sign-in finished / state: the close icon closes, the state dialog also closes on a tap anywhere.
        dialog = DialogUtils.showSignFinishDialog("签到成功，获得10积分", fm);
        idle();
        assertEquals("签到成功，获得10积分", text(dialog, R.id.tv_dialog_content));
        click(dialog, R.id.close);
        assertFalse(showing(dialog));
        SignStateDialog state = new SignStateDialog("已连续签到3天");
        state.show(fm);
        idle();
        assertEquals("已连续签到3天", text(state, R.id.tv_dialog_content));
        state.getView().performClick();
        idle();
        assertFalse(showing(state));
    }

    @Test
    public void twoChoiceDialogsWithCommonListenerLetTheListenerDecide() {
        // Gift guide as the chat shows it: labels from the caller, cancel/confirm to the listener.
        Recorder gift = new Recorder();
        SendOneGiftNoWriteDialog guide = SendOneGiftNoWriteDialog.newInstance();
        guide.setBtnCancleText("免费也不送");
        guide.setBtnConfirmText("免费试送");
        guide.setListener(gift);
        guide.show(fm, "");
        idle();
        assertEquals("免费也不送", text(guide, R.id.cencle));
        assertEquals("免费试送", text(guide, R.id.ok));
        click(guide, R.id.cencle);
        click(guide, R.id.ok);
        assertEquals("[cancel, confirm]", gift.calls.toString());
        assertTrue(showing(guide));
        guide.dismiss();
        idle();

        // Image two buttons through both wrappers.
        Recorder image = new Recorder();
        DialogFragment dialog = DialogUtils.showImageTwoButtonDialog("开通会员", R.drawable.dialog_image_cancel, "立即开通", image, fm);
        idle();
        assertEquals("开通会员", text(dialog, R.id.tv_dialog_title));
        assertEquals("立即开通", text(dialog, R.id.ok));
        click(dialog, R.id.iv_cancel);
        click(dialog, R.id.ok);
        assertEquals("[cancel, confirm]", image.calls.toString());
        dialog.dismiss();
        idle();
        dialog = DialogUtils.showImageTwoButtonDialog("开通会员", R.drawable.dialog_image_cancel, null, fm);
        idle();
        click(dialog, R.id.ok);
        assertFalse(showing(dialog));
    }

    @Test
    public void avatarAndRedPacketDialogsReachTheirListeners() {
        Recorder upload = new Recorder();
        DialogFragment dialog = DialogUtils.showUploadUserIconDialogFragment("上传头像", "有头像的人更受欢迎", upload, fm);
        idle();
        assertEquals("上传头像", text(dialog, R.id.tv_dialog_title));
        assertEquals("有头像的人更受欢迎", text(dialog, R.id.tv_dialog_content));
        click(dialog, R.id.mydialog_confirm_btn);
        assertFalse(showing(dialog));

        Recorder checking = new Recorder();
        dialog = DialogUtils.showUserIconCheckingDialogFragment("头像审核中", "审核通过后即可展示", checking, fm);
        idle();
        click(dialog, R.id.close);
        assertFalse(showing(dialog));
        assertEquals("[confirm]", upload.calls.toString());
        assertEquals("[cancel]", checking.calls.toString());

        // The approval is applied after show: not approved keeps "get" disabled, approved enables it.
        Recorder redbag = new Recorder();
        dialog = DialogUtils.showGetRedBagDialogFragment("恭喜获得红包", "5元", redbag, fm, false);
        idle();
        assertEquals("5元", text(dialog, R.id.tv_redbag));
        assertFalse(view(dialog, R.id.btn_get).isEnabled());
        ((GetRedBagDialogFragment) dialog).setApprove(true);
        assertTrue(view(dialog, R.id.btn_get).isEnabled());
        click(dialog, R.id.btn_get);
        assertEquals("[confirm]", redbag.calls.toString());
        assertFalse(showing(dialog));

        dialog = DialogUtils.showGetRedBagDialogFragment("恭喜获得红包", "5元", redbag, fm, true);
        idle();
        assertTrue(view(dialog, R.id.btn_get).isEnabled());
    }

    @Test
    public void progressFragmentShowsAndClosesByCallOrAfterTenSeconds() {
        DialogFragment progress = DialogUtils.showProgressFragment("正在加载", fm);
        idle();
        assertTrue(((ProgressDialogFragment) progress).Showing());
        assertEquals("正在加载", text(progress, R.id.dialog_loading_hint));
        assertEquals(View.VISIBLE, view(progress, R.id.dialog_loading_hint).getVisibility());
        DialogUtils.closeProgressFragment();
        idle();
        assertFalse(showing(progress));

        // Without a message the hint stays hidden; auto close ends it after 10 s.
        progress = DialogUtils.showProgressFragment(null, fm, true);
        idle();
        assertEquals(View.GONE, view(progress, R.id.dialog_loading_hint).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertTrue(showing(progress));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(showing(progress));

        // The platform progress dialog of the upload screens.
        android.app.ProgressDialog plain = DialogUtils.showProgressDialog(host, "正在上传...");
        assertTrue(plain.isShowing());
        DialogUtils.closeProgressDialog();
        assertFalse(plain.isShowing());
    }

    @Test
    public void registerSuccessShowsTheCloseIconOnlyWhenAskedTo() {
        RegisterSucessDialog withClose = RegisterSucessDialog.getInstance();
        withClose.setContent("注册成功，送你100积分");
        withClose.setCloseButtonVisible(true);
        withClose.show(fm, "register");
        idle();
        assertEquals("注册成功，送你100积分", text(withClose, R.id.tv_content));
        assertEquals(View.VISIBLE, view(withClose, R.id.iv_close).getVisibility());
        click(withClose, R.id.iv_close);
        assertFalse(showing(withClose));

        RegisterSucessDialog withoutClose = RegisterSucessDialog.getInstance();
        withoutClose.setCloseButtonVisible(false);
        withoutClose.show(fm, "register");
        idle();
        assertEquals(View.GONE, view(withoutClose, R.id.iv_close).getVisibility());
        click(withoutClose, R.id.btn_ok);
        assertFalse(showing(withoutClose));

        // Unset: visible by default.
        RegisterSucessDialog byDefault = RegisterSucessDialog.getInstance();
        byDefault.show(fm, "register");
        idle();
        assertEquals(View.VISIBLE, view(byDefault, R.id.iv_close).getVisibility());
    }
}
