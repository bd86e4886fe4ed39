/*
 * Exercises DialogUtils' "more" and report popups and its permission dialog on a real
 * OneSpaceSetActivity window. Calls implements both listener interfaces and records each callback
 * as a string in itself, so a test checks the whole order of calls with one toString comparison.
 * The relation helper turns block and report flags into a RelationShipStatusResponse, and those
 * flags choose the labels the detail popup shows. The show helper anchors a popup on the host's
 * decor view, and tap clicks an item and asserts that the popup closed.
 */
package com.midenix.pelrorel.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.Gravity;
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
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/** the "more" and report popups and the plain dialogs on a real screen, items clicked. */
@RunWith(RobolectricTestRunner.class)
public class PopupsAndPlainDialogsTest {

    /**
     * The recorder is itself the list. cancelAttend adds nothing, so it can never appear in the
     * asserted strings.
     */
    static class Calls extends ArrayList<String> implements DialogUtils.MoreListener, DialogUtils.OnReportListener {
        public void pullBlack() {
            add("block");
        }

        public void clickReport() {
            add("report");
        }

        public void cancelAttend() {
        }

        public void onReport(int model) {
            // The reason number is appended, so "reason3" stands for onReport(3).
            add("reason" + model);
        }
    }

    private OneSpaceSetActivity host;

    @BeforeClass
    public static void startBackend() throws Exception {
        // The backend is reset once for the whole class, not before each test.
        TestSupport.reset();
    }

    @Before
    public void openHost() {
        // Each test gets a new host, so its popups and dialogs attach to a fresh window.
        host = Robolectric.buildActivity(OneSpaceSetActivity.class).setup().get();
    }

    /**
     * A value of 1 marks the user as blocked or reported; relation(1, 1) is what makes the popup
     * show its already-blocked and already-reported labels.
     */
    private static RelationShipStatusResponse relation(int blocked, int reported) {
        RelationShipStatusResponse r = new RelationShipStatusResponse();
        r.setIsBlackList(blocked);
        r.setIsReport(reported);
        return r;
    }

    private PopupWindow show(PopupWindow popup) {
        // The gravity and offsets only place the popup; no assertion depends on where it appears.
        popup.showAtLocation(host.getWindow().getDecorView(), Gravity.TOP | Gravity.RIGHT, 8, 75);
        return popup;
    }

    private static String label(PopupWindow popup, int id) {
        return ((TextView) popup.getContentView().findViewById(id)).getText().toString();
    }

    private static void tap(PopupWindow popup, int id) {
        popup.getContentView().findViewById(id).performClick();
        // Every tap also asserts dismissal, so an item that leaves its popup open fails right
        // here.
        assertFalse(popup.isShowing());
    }

    @Test
    public void morePopupsShowTheRelationAndReachTheListener() {
        Calls calls = new Calls();
        // showDetailReportDialog shows the popup itself and returns nothing, so the popup is
        // fetched as the latest one shown.
        DialogUtils.showDetailReportDialog(host.getWindow().getDecorView(), calls, relation(0, 0));
        PopupWindow detail = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(detail.isShowing());
        assertEquals("屏蔽", label(detail, R.id.detail_report));
        // Neither tap on the detail popup adds to calls; the final list holds only the two calls
        // from the chat popup.
        tap(detail, R.id.detail_cancel);
        // Blocked and already reported: the labels say so and "report" only closes.
        DialogUtils.showDetailReportDialog(host.getWindow().getDecorView(), calls, relation(1, 1));
        detail = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals("取消屏蔽", label(detail, R.id.detail_report));
        assertEquals("已举报", label(detail, R.id.detail_cancel));
        tap(detail, R.id.detail_cancel);

        // getPopubMore only builds the popup; show puts it on screen.
        PopupWindow chat = show(DialogUtils.getPopubMore(calls, relation(1, 1)));
        assertEquals("取消屏蔽", label(chat, R.id.p_more_black));
        tap(chat, R.id.p_more_report);
        // The same popup instance is shown again after its dismissal, and its block item then
        // calls pullBlack.
        tap(show(chat), R.id.p_more_black);
        // Comparing the whole list checks both the calls and their order: report first, then
        // block.
        assertEquals("[report, block]", calls.toString());
    }

    @Test
    public void reportPopupReportsTheReasonTappedOrNothingOnTheBackdrop() {
        Calls calls = new Calls();
        // Tapping the third reason reaches onReport(3) and closes the popup.
        tap(show(DialogUtils.getPopubReport(calls)), R.id.p_more_report3);
        PopupWindow report = show(DialogUtils.getPopubReport(calls));
        // A click on the content root closes the popup without a callback, which is why only two
        // reasons are recorded.
        report.getContentView().performClick();
        assertFalse(report.isShowing());
        tap(show(DialogUtils.getPopubReport(calls)), R.id.p_more_report6);
        assertEquals("[reason3, reason6]", calls.toString());
    }

    @Test
    public void permissionHintShowsAndActs() {
        DialogUtils.showPermissionDialog(host);
        // The dialog is not returned by showPermissionDialog, so ShadowDialog supplies the latest
        // one shown.
        Dialog permission = ShadowDialog.getLatestDialog();
        assertTrue(permission.isShowing());
        permission.findViewById(R.id.btn_cancel).performClick();
        assertFalse(permission.isShowing());
        // A null here proves the cancel button starts no activity.
        assertNull(shadowOf(host).getNextStartedActivity());
        DialogUtils.showPermissionDialog(host);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_setting).performClick();
        // The settings button opens the application-details settings screen, addressed by a
        // "package:" URI of this app.
        Intent settings = shadowOf(host).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + host.getPackageName(), settings.getDataString());
    }
}
