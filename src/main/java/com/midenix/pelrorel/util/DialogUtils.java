/*
 * Static helpers that build, wire and show dialogs, popups, progress indicators and toasts. Most
 * show methods create a fragment, attach the caller's MyDialogListener, show it on the given
 * FragmentManager and return it so the caller can dismiss it later. Some attach the listener
 * directly, others through a wrapper that forwards onConfirm and, in some methods, onCancel.
 * Progress indicators live in static fields, so the close methods reach only the latest
 * ProgressDialog or ProgressDialogFragment. Popup builders inflate a layout, label items from a
 * RelationShipStatusResponse and pass clicks to a MoreListener or OnReportListener, then dismiss
 * the popup.
 */
package com.midenix.pelrorel.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.flyup.common.utils.UIUtils;
import com.midenix.pelrorel.R;
import com.midenix.pelrorel.application.MyApplication;
import com.midenix.pelrorel.model.bean.MessageBean;
import com.midenix.pelrorel.model.response.RelationShipStatusResponse;
import com.midenix.pelrorel.presenter.LogInPresenter;
import com.midenix.pelrorel.view.custome.CommonDialogListener;
import com.midenix.pelrorel.view.custome.GetRedBagDialogFragment;
import com.midenix.pelrorel.view.custome.ImageTwoButtonDialog;
import com.midenix.pelrorel.view.custome.MyDialogFragment;
import com.midenix.pelrorel.view.custome.MyDialogListener;
import com.midenix.pelrorel.view.custome.OneButtonAndContentDialogFragment;
import com.midenix.pelrorel.view.custome.PTDialogFragment;
import com.midenix.pelrorel.view.custome.PermissionDialog;
import com.midenix.pelrorel.view.custome.ProgressDialogFragment;
import com.midenix.pelrorel.view.custome.RedbagRushDialogFragment;
import com.midenix.pelrorel.view.custome.RedbagStateDialogFragment;
import com.midenix.pelrorel.view.custome.SignFinishDialog;
import com.midenix.pelrorel.view.custome.SingleButtonDialogFragment;
import com.midenix.pelrorel.view.custome.TwoButtonDialogNew;
import com.midenix.pelrorel.view.custome.UploadUserIconDialogFragment;
import com.midenix.pelrorel.view.custome.UserIconCheckingDialogFragment;
import com.midenix.pelrorel.view.widget.RedBagHistoryDialog;

public class DialogUtils {

    /**
     * Holds the last dialog from showProgressDialog. Each call overwrites it without closing the
     * earlier dialog, which then can no longer be closed through closeProgressDialog.
     */
    private static ProgressDialog progressDialog;

    /**
     * Holds the last fragment from showProgressFragment. It is read by closeProgressFragment and
     * by the delayed auto-close task, and each show overwrites it.
     */
    private static ProgressDialogFragment progressFragment;

    /**
     * Replaced on every getPopubMore call. Its click listeners dismiss the popup they belong to.
     */
    static PopupWindow morePopup;

    //运行时权限提示框
    public static void showPermissionDialog(Context context){
        new PermissionDialog(context).show();
    }



    /**
     * 单按钮dialog框
     *
     * @param callback 回调
     */
    public static DialogFragment showSingleButtonFragment(String content, String confirmText, final MyDialogListener callback, FragmentManager supportFragmentManager) {
        // The callback goes to the fragment as is, with no wrapper or null check. The returned
        // fragment lets the caller dismiss it.
        final SingleButtonDialogFragment dialog = new SingleButtonDialogFragment(content, confirmText);
        dialog.setonMyDialogBtnListener(callback);
        dialog.show(supportFragmentManager);
        return dialog;
    }

    public static DialogFragment showUploadUserIconDialogFragment(String title, String content, final MyDialogListener callback, FragmentManager supportFragmentManager) {
        // Same pattern as showSingleButtonFragment: title and content go through the constructor,
        // and the listener is attached before show.
        final UploadUserIconDialogFragment dialog = new UploadUserIconDialogFragment(title, content);
        dialog.setListener(callback);
        dialog.show(supportFragmentManager);
        return dialog;
    }

    public static DialogFragment showUserIconCheckingDialogFragment(String title, String content, final MyDialogListener callback, FragmentManager supportFragmentManager) {
        final UserIconCheckingDialogFragment dialog = new UserIconCheckingDialogFragment(title, content);
        dialog.setListener(callback);
        dialog.show(supportFragmentManager);
        return dialog;
    }

    /**
     * Title and red bag text go through the constructor, but approve is set on the fragment after
     * show() has been called.
     */
    public static DialogFragment showGetRedBagDialogFragment(String title ,String redBag,  final MyDialogListener callback, FragmentManager supportFragmentManager,boolean approve) {
        final GetRedBagDialogFragment dialog = new GetRedBagDialogFragment(title, redBag);
        dialog.setListener(callback);
        dialog.show(supportFragmentManager);
        dialog.setApprove(approve);
        return dialog;
    }

    private static int state = 1;


    /**
     * The prompt text is built from the app_new_name string. On confirm it exits through
     * StategyUtils, finishes the activity and marks the app as no longer in the main stack. It
     * then calls isClearCache when the dialog is a PTDialogFragment. Cancel does nothing, because
     * showPTDialogFragment never forwards onCancel.
     */
    public static void showHomeExitDialog(FragmentManager supportFragmentManager, final Activity activity) {
        showPTDialogFragment("确认要退出"+activity.getResources().getString(R.string.app_new_name)+"吗?", new MyDialogListener() {
            @Override
            public void onConfirm(DialogFragment dialog) {
                StategyUtils.exitApp();
                activity.finish();
                MyApplication.getInstance().setInMainStack(false);
                if(dialog instanceof PTDialogFragment){
                    ((PTDialogFragment) dialog).isClearCache();
                }
            }

            @Override
            public void onCancel() {
            }
        }, supportFragmentManager);
    }

    public static DialogFragment showTwoBtnDialogFragmentNew(String title, String msg, final MyDialogListener listener,
                                                             FragmentManager supportFragmentManager) {
        TwoButtonDialogNew dialog = new TwoButtonDialogNew(title,msg);
        dialog.setListener(listener);
        dialog.show(supportFragmentManager);
        return dialog;
    }

    /**
     * Only onConfirm reaches the caller. The wrapper swallows onCancel, so callers cannot react to
     * cancel here. The listener must be non-null, because confirm calls it without a check.
     */
    public static DialogFragment showPTDialogFragment(String title, final MyDialogListener listener,
                                                      FragmentManager supportFragmentManager) {
        PTDialogFragment dialog = new PTDialogFragment(title);
        dialog.setonMyDialogBtnListener(new MyDialogListener() {
            @Override
            public void onConfirm(DialogFragment dialog) {
                listener.onConfirm(dialog);
            }

            @Override
            public void onCancel() {

            }
        });
        dialog.show(supportFragmentManager);
        return dialog;
    }


    /**
     * Single-title form: like showPTDialogFragment, only onConfirm is forwarded, and a non-null
     * listener is required.
     */
    public static DialogFragment showDialogFragment(String title, final MyDialogListener listener,
                                                    FragmentManager supportFragmentManager) {
        MyDialogFragment dialog = new MyDialogFragment(title);
        dialog.setonMyDialogBtnListener(new MyDialogListener() {
            @Override
            public void onConfirm(DialogFragment dialog) {
                listener.onConfirm(dialog);
            }

            @Override
            public void onCancel() {

            }
        });
        dialog.show(supportFragmentManager);
        return dialog;
    }

    /**
     * Unlike the single-title form, this overload forwards both onConfirm and onCancel, so the
     * listener must be non-null for either button.
     */
    public static DialogFragment showDialogFragment(String title, String leftBtnText, String rightBtnText,
                                                    final MyDialogListener listener,
                                                    FragmentManager supportFragmentManager) {
        MyDialogFragment dialog = new MyDialogFragment(title, leftBtnText, rightBtnText);
        dialog.setonMyDialogBtnListener(new MyDialogListener() {
            @Override
            public void onConfirm(DialogFragment dialog) {
                listener.onConfirm(dialog);
            }

            @Override
            public void onCancel() {
                listener.onCancel();
            }
        });
        dialog.show(supportFragmentManager);
        return dialog;
    }

    /**
     * The CommonDialogListener goes straight into the constructor, with no wrapper, and the
     * fragment uses its own default confirm text.
     */
    public static DialogFragment showImageTwoButtonDialog(String title, int canclelResId,
                            CommonDialogListener listener, FragmentManager supportFragmentManager) {
        ImageTwoButtonDialog dialog = new ImageTwoButtonDialog(title, canclelResId, listener);
        dialog.show(supportFragmentManager);
        return dialog;
    }

    /**
     * Same as the overload above, except the confirm button text is replaced by btnRed before the
     * dialog is shown.
     */
    public static DialogFragment showImageTwoButtonDialog(String title, int canclelResId,String btnRed,
                                                          CommonDialogListener listener, FragmentManager supportFragmentManager) {
        ImageTwoButtonDialog dialog = new ImageTwoButtonDialog(title, canclelResId, listener);
        dialog.setBtnConfirmText(btnRed);
        dialog.show(supportFragmentManager);
        return dialog;
    }

    /**
     * Shows content only; no listener is attached, so the caller learns of nothing the user does
     * in it.
     */
    public static DialogFragment showSignFinishDialog(String content, FragmentManager supportFragmentManager) {

        SignFinishDialog finishDialog = new SignFinishDialog(content);
        finishDialog.show(supportFragmentManager);
        return finishDialog;
    }

    public static DialogFragment showOneChoiceDialogFragment(String firstStr, String secondStr, String cancelStr, MyDialogListener listenter,
                                                             FragmentManager fragmentManager) {
        return null;
    }

    /**
     * Among the wrappers here, only this one tolerates a null listener: both callbacks are skipped
     * when it is null, and the dialog still closes as the fragment decides.
     */
    public static DialogFragment showOneButtonContentDialog(String content, final MyDialogListener listener,
                                                            FragmentManager supportFragmentManager) {
        final OneButtonAndContentDialogFragment dialog = new OneButtonAndContentDialogFragment(content);
        dialog.setonMyDialogBtnListener(new MyDialogListener() {
            @Override
            public void onConfirm(DialogFragment dialog) {
                if (listener != null)
                    listener.onConfirm(dialog);


            }

            @Override
            public void onCancel() {
                if (listener != null)
                    listener.onCancel();
            }
        });
        dialog.show(supportFragmentManager);
        return dialog;
    }

    /**
     * Forwards both callbacks unchanged, so the listener must be non-null. The red bag id and
     * message go to the fragment's constructor.
     */
    public static DialogFragment showRedbagRushDialogFragment(String redbagId, MessageBean msg, final MyDialogListener listener,
                                                              FragmentManager supportFragmentManager) {
        RedbagRushDialogFragment dialog = new RedbagRushDialogFragment(redbagId, msg);
        dialog.setonMyDialogBtnListener(new MyDialogListener() {
            @Override
            public void onConfirm(DialogFragment dialog) {
                listener.onConfirm(dialog);
            }

            @Override
            public void onCancel() {
                listener.onCancel();
            }
        });
        dialog.show(supportFragmentManager);
        return dialog;
    }

    /**
     * redbagState goes to the fragment unchanged, and the listener must be non-null.
     */
    public static DialogFragment showRedbagStateDialogFragment(String redbagId, MessageBean msg, final MyDialogListener listener,
                                                               FragmentManager supportFragmentManager, int redbagState) {
        RedbagStateDialogFragment dialog = new RedbagStateDialogFragment(redbagId, msg, redbagState);
        dialog.setonMyDialogBtnListener(new MyDialogListener() {
            @Override
            public void onConfirm(DialogFragment dialog) {
                listener.onConfirm(dialog);
            }

            @Override
            public void onCancel() {
                listener.onCancel();
            }
        });
        dialog.show(supportFragmentManager);
        return dialog;
    }

    /**
     * Built with the activity and the NobackDialog style rather than through a FragmentManager.
     * Nothing is returned, so the caller has no handle to dismiss it.
     */
    public static void showRedbagHistoreyDialog(String redbagId, String avatar, String nickName, Activity activity) {
        RedBagHistoryDialog mDialog = new RedBagHistoryDialog(activity, R.style.NobackDialog, redbagId, avatar, nickName);
        mDialog.show();
    }

    /**
     * Nothing is shown when response is null. An isBlackList of 0 labels the first item 屏蔽,
     * otherwise 取消屏蔽. An isReport of 0 gives 举报 in #242424, otherwise 已举报 in #dcdcdc. The popup is
     * 75dp wide and shown in v's window at the top right. Its top-right corner sits 8dp from the
     * right edge and 75dp from the top.
     */
    public static void showDetailReportDialog(View v, final MoreListener listener, final RelationShipStatusResponse response) {
        View inflate = UIUtils.inflate(R.layout.one_detail_report_layout, null);
        final TextView details_one_black = (TextView) inflate.findViewById(R.id.detail_report);
        final TextView details_one_report = (TextView) inflate.findViewById(R.id.detail_cancel);
        if (response != null) {
            details_one_black.setText(response.getIsBlackList() == 0 ? "屏蔽" : "取消屏蔽");
            details_one_report.setText(response.getIsReport() == 0 ? "举报" : "已举报");
            details_one_report.setTextColor(response.getIsReport() == 0 ? Color.parseColor("#242424") : Color.parseColor("#dcdcdc"));
            final PopupWindow mPopupWindow = new PopupWindow(inflate, UIUtils.dip2px(75),
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
            // A background drawable is set so touches outside can dismiss the popup. On older
            // platform versions, outside-touch dismissal of a PopupWindow needs a non-null
            // background.
            mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // 设置PopupWindow的背景 点击空白处消失
            mPopupWindow.setOutsideTouchable(true);
            mPopupWindow.showAtLocation(v, Gravity.RIGHT | Gravity.TOP, UIUtils.dip2px(8), UIUtils.dip2px(75));

            details_one_black.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.pullBlack();
                    }
                    mPopupWindow.dismiss();
                }
            });
            details_one_report.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The branch follows the isReport flag captured when the popup was built, not
                    // the label. With a value of 1, the tap only closes the popup, and clickReport
                    // is never called.
                    if (response.getIsReport() == 1) {
                        mPopupWindow.dismiss();
                    } else {
                        if (listener != null) {
                            listener.clickReport();
                        }
                        mPopupWindow.dismiss();
                    }

                }
            });


        }
    }


    /**
     * Same as the three-argument form with isAutoClose false, so the fragment stays until
     * closeProgressFragment runs.
     */
    public static DialogFragment showProgressFragment(String msg, FragmentManager supportFragmentManager) {
        return showProgressFragment(msg, supportFragmentManager, false);
    }

    public static DialogFragment showProgressFragment(String msg, FragmentManager supportFragmentManager, boolean isAutoClose) {
        // Overwrites the static reference before showing. An earlier fragment that is still
        // showing can no longer be closed through closeProgressFragment.
        progressFragment = new ProgressDialogFragment(msg);
        progressFragment.show(supportFragmentManager);
        // The fragment is set cancelable after show(), so the user can also dismiss it, apart from
        // closeProgressFragment.
        progressFragment.setCancelable(true);
        if (isAutoClose) {
            // Runs closeProgressFragment after 10000 ms (10 s). That call acts on whatever
            // fragment is current at that moment, which is a newer one if another
            // showProgressFragment ran within those 10 s.
            UIUtils.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    closeProgressFragment();
                }
            }, 10000);
        }
        return progressFragment;
    }

    /**
     * 显示进度条proDialog: the shown dialog is kept so closeProgressDialog closes it.
     */
    public static ProgressDialog showProgressDialog(Context context, String msg) {
        // The three-argument ProgressDialog.show gives an indeterminate, non-cancelable dialog
        // with no title. It stays up until closeProgressDialog, or until the dialog is otherwise
        // dismissed.
        progressDialog = ProgressDialog.show(context, null, msg);
        return progressDialog;
    }

    /**
     * 关闭掉进度条proDialog
     */
    public static void closeProgressDialog() {
        // The reference is cleared only when the dialog is still showing. A dialog already
        // dismissed some other way keeps its reference until the next showProgressDialog replaces
        // it.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
            progressDialog = null;
        }

    }


    /**
     * 关闭掉进度条progressFragment
     */
    public static void closeProgressFragment() {
        // Same rule as closeProgressDialog, using the fragment's own Showing and cancel methods. A
        // fragment that is no longer showing stays referenced.
        if (progressFragment != null && progressFragment.Showing()) {
            progressFragment.cancel();
            progressFragment = null;
        }
    }


    /**
     * Callbacks for the block and report items of the popups built by showDetailReportDialog and
     * getPopubMore.
     */
    public interface MoreListener {
        void pullBlack();

        void clickReport();

        void cancelAttend();
    }

    /**
     * Returns an 85dp-wide focusable popup without showing it; the caller positions and shows it.
     * With a null response, the items keep the texts from the layout. A 1 in isBlackList labels
     * the block item 取消屏蔽, any other value 屏蔽.
     */
    public static PopupWindow getPopubMore(final MoreListener listener, RelationShipStatusResponse response) {
        View inflate = UIUtils.inflate(R.layout.p_herspace_more);
        final TextView popuBlack = (TextView) inflate.findViewById(R.id.p_more_black);
        final TextView popuReport = (TextView) inflate.findViewById(R.id.p_more_report);
        inflate.findViewById(R.id.v_line_attend);
        LogInPresenter.getUserDatas();
        if (response != null) {
            if (response.getIsBlackList() == 1) {
                popuBlack.setText("取消屏蔽");
            } else {
                popuBlack.setText("屏蔽");
            }
            // An isReport of 1 gives 已举报 in color C4; any other value gives 举报 in color C1.
            if (response.getIsReport() == 1) {
                popuReport.setText("已举报");
                popuReport.setTextColor(UIUtils.getColor(R.color.C4));
            } else {
                popuReport.setText("举报");
                popuReport.setTextColor(UIUtils.getColor(R.color.C1));
            }
        }
        // Kept in morePopup as well as returned, so the most recent popup stays reachable from
        // this class. Each call replaces the stored one.
        final PopupWindow popup = morePopup = new PopupWindow(inflate, UIUtils.dip2px(85), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        inflate.findViewById(R.id.p_more_black).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike showDetailReportDialog, the listener is not null-checked here, so it must
                // be non-null.
                listener.pullBlack();
                popup.dismiss();
            }
        });
        inflate.findViewById(R.id.p_more_report).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Decides from the label set above, not from response. With a null response, the
                // layout's default text therefore decides whether clickReport runs.
                if ("已举报".equals(popuReport.getText().toString())) {
                    popup.dismiss();
                } else {
                    listener.clickReport();
                    popup.dismiss();
                }

            }
        });


        return popup;
    }

    public interface OnReportListener {
        void onReport(int model);

    }


    /**
     * A full-screen popup that the caller must show. Items 1 to 6
     * report with model 1 to 6.
     */
    public static PopupWindow getPopubReport(final OnReportListener listener) {
        View inflate = UIUtils.inflate(R.layout.p_herspace_report);

        // Fills the whole window in both directions, so its root view catches every tap that no
        // item handles.
        final PopupWindow reportPopup = new PopupWindow(inflate, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        reportPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        OnClickListener clickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Maps each item id to its report model. For example, a tap on p_more_report3
                // calls onReport(3) and then dismisses. The listener must be non-null.
                switch (v.getId()) {
                    case R.id.p_more_report1:
                        listener.onReport(1);
                        break;
                    case R.id.p_more_report2:
                        listener.onReport(2);
                        break;
                    case R.id.p_more_report3:
                        listener.onReport(3);
                        break;
                    case R.id.p_more_report4:
                        listener.onReport(4);
                        break;
                    case R.id.p_more_report5:
                        listener.onReport(5);
                        break;
                    case R.id.p_more_report6:
                        listener.onReport(6);
                        break;
                }
                // Runs after the switch for every click, so the popup closes once the listener has
                // been called.
                reportPopup.dismiss();
            }
        };

        inflate.findViewById(R.id.p_more_report1).setOnClickListener(clickListener);
        inflate.findViewById(R.id.p_more_report2).setOnClickListener(clickListener);
        inflate.findViewById(R.id.p_more_report3).setOnClickListener(clickListener);
        inflate.findViewById(R.id.p_more_report4).setOnClickListener(clickListener);
        inflate.findViewById(R.id.p_more_report5).setOnClickListener(clickListener);
        inflate.findViewById(R.id.p_more_report6).setOnClickListener(clickListener);
        // Taps on the root layout, outside the six items, close the popup without calling
        // onReport.
        inflate.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                reportPopup.dismiss();
            }
        });
        return reportPopup;
    }

    /**
     * 活动提示框: the title and text with one button that closes it. Shows nothing for an activity
     * that is gone or finishing.
     */
    public static void showNewActivityDialog(String title, String text, Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // The positive button has a null listener. AlertDialog still dismisses the dialog on that
        // button by default, so 确定 just closes it.
        new android.app.AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(text)
                .setPositiveButton("确定", null)
                .show();
    }

    public static void showCustomToast(String text) {
        // Forwards to UIUtils.showToast with the text unchanged.
        UIUtils.showToast(text);
    }

    public static void showToast(String info, long duration) {
        // The long duration is narrowed to int by a cast, so 3000L becomes 3000. Values above
        // Integer.MAX_VALUE wrap around.
        UIUtils.showToast(info, (int) duration);
    }
}
