package com.midenix.pelrorel.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.midenix.pelrorel.R;
import com.midenix.pelrorel.TestSupport;
import com.midenix.pelrorel.model.response.RelationShipStatusResponse;
import com.midenix.pelrorel.one.myspace.set.OneSpaceSetActivity;
import com.midenix.pelrorel.util.DialogUtils;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Job F1: the detail/chat "more" popups, the report popup and the plain dialogs (permission hint,
 * activity notice) shown on a real screen, their items clicked.
 */
@RunWith(RobolectricTestRunner.class)
public class PopupsAndPlainDialogsTest {

    static class Recorder implements DialogUtils.MoreListener, DialogUtils.OnReportListener {
        final List<String> calls = new ArrayList<>();

        @Override
        public void pullBlack() {
            calls.add("block");
        }

        @Override
        public void clickReport() {
            calls.add("report");
        }

        @Override
        public void cancelAttend() {
            calls.add("cancelAttend");
        }

        @Override
        public void onReport(int model) {
            calls.add("reason" + model);
        }
    }

    private OneSpaceSetActivity host;

    @BeforeClass
    public static void startBackend() throws Exception {
        TestSupport.server();
    }

    @Before
    public void openHost() {
        host = Robolectric.buildActivity(OneSpaceSetActivity.class).setup().get();
    }

    private static RelationShipStatusResponse relation(int blocked, int reported) {
        RelationShipStatusResponse r = new RelationShipStatusResponse();
        r.setIsBlackList(blocked);
        r.setIsReport(reported);
        return r;
    }

    private static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static String label(PopupWindow popup, int id) {
        return ((TextView) popup.getContentView().findViewById(id)).getText().toString();
    }

    private static void click(PopupWindow popup, int id) {
        popup.getContentView().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View anchor() {
        return host.getWindow().getDecorView();
    }

    @Test
    public void detailMorePopupShowsTheRelationAndReachesTheListener() {
        Recorder rec = new Recorder();
        DialogUtils.showDetailReportDialog(anchor(), rec, relation(0, 0));
        PopupWindow popup = latestPopup();
        assertTrue(popup.isShowing());
        assertEquals("屏蔽", label(popup, R.id.detail_report));
        assertEquals("举报", label(popup, R.id.detail_cancel));
        click(popup, R.id.detail_report);
        assertFalse(popup.isShowing());

        DialogUtils.showDetailReportDialog(anchor(), rec, relation(0, 0));
        popup = latestPopup();
        click(popup, R.id.detail_cancel);
        assertFalse(popup.isShowing());
        assertEquals("[block, report]", rec.calls.toString());

        // Blocked and already reported: "report" only closes.
        DialogUtils.showDetailReportDialog(anchor(), rec, relation(1, 1));
        popup = latestPopup();
        assertEquals("取消屏蔽", label(popup, R.id.detail_report));
        assertEquals("已举报", label(popup, R.id.detail_cancel));
        click(popup, R.id.detail_cancel);
        assertFalse(popup.isShowing());
        assertEquals("[block, report]", rec.calls.toString());
    }

    @Test
    public void chatMorePopupAndReportPopupReachTheirListeners() {
        Recorder rec = new Recorder();
        PopupWindow more = DialogUtils.getPopubMore(rec, relation(1, 0));
        assertEquals("取消屏蔽", label(more, R.id.p_more_black));
        assertEquals("举报", label(more, R.id.p_more_report));
        more.showAtLocation(anchor(), Gravity.TOP | Gravity.RIGHT, 8, 75);
        click(more, R.id.p_more_report);
        assertFalse(more.isShowing());

        more = DialogUtils.getPopubMore(rec, relation(0, 1));
        assertEquals("已举报", label(more, R.id.p_more_report));
        more.showAtLocation(anchor(), Gravity.TOP | Gravity.RIGHT, 8, 75);
        click(more, R.id.p_more_report);
        assertFalse(more.isShowing());
        more.showAtLocation(anchor(), Gravity.TOP | Gravity.RIGHT, 8, 75);
        click(more, R.id.p_more_black);
        assertEquals("[report, block]", rec.calls.toString());

        // Report reasons: item n reports n and closes; a backdrop tap closes without reporting.
        PopupWindow report = DialogUtils.getPopubReport(rec);
        report.showAtLocation(anchor(), Gravity.CENTER, 0, 0);
        click(report, R.id.p_more_report3);
        assertFalse(report.isShowing());
        report = DialogUtils.getPopubReport(rec);
        report.showAtLocation(anchor(), Gravity.CENTER, 0, 0);
        report.getContentView().performClick();
        assertFalse(report.isShowing());
        report = DialogUtils.getPopubReport(rec);
        report.showAtLocation(anchor(), Gravity.CENTER, 0, 0);
        click(report, R.id.p_more_report6);
        assertEquals("[report, block, reason3, reason6]", rec.calls.toString());
    }

    @Test
    public void permissionHintAndActivityNoticeShowAndAct() {
        DialogUtils.showPermissionDialog(host);
        Dialog permission = ShadowDialog.getLatestDialog();
        assertTrue(permission.isShowing());
        assertNotNull(permission.findViewById(R.id.tv_dialog_content));
        permission.findViewById(R.id.btn_setting).performClick();
        assertFalse(permission.isShowing());
        Intent settings = shadowOf(host).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + host.getPackageName(), settings.getDataString());

        DialogUtils.showPermissionDialog(host);
        permission = ShadowDialog.getLatestDialog();
        permission.findViewById(R.id.btn_cancel).performClick();
        assertFalse(permission.isShowing());
        assertEquals(null, shadowOf(host).getNextStartedActivity());

        DialogUtils.showNewActivityDialog("红包已领取", "她回复了你，快去聊天吧", host);
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(notice.isShowing());
        assertEquals("红包已领取", shadowOf(notice).getTitle().toString());
        assertEquals("她回复了你，快去聊天吧", shadowOf(notice).getMessage().toString());
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(notice.isShowing());

        // A screen that is already gone gets nothing.
        host.finish();
        DialogUtils.showNewActivityDialog("红包已领取", "x", host);
        assertEquals(notice, ShadowAlertDialog.getLatestAlertDialog());
    }
}
