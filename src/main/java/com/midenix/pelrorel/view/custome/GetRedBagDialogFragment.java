/*
 * Shows a red packet dialog from the dialog_get_redbag layout and reports get or close to a
 * MyDialogListener. Showing and dismissing fall back to commits that allow state loss, so they
 * still go through after the host has saved its state.
 */
package com.midenix.pelrorel.view.custome;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.midenix.pelrorel.R;
import com.midenix.pelrorel.util.LogUtil;

/**
 * 领取红包dialog: a title, the red packet and a "get" button that works only while approved.
 * setApprove may come before or after the view exists (DialogUtils calls it right after show).
 */
@SuppressLint("ValidFragment")
public class GetRedBagDialogFragment extends DialogFragment implements View.OnClickListener {

    private String title;
    private String redBag;
    /**
     * Read by onCreateView to enable or disable the button; setApprove keeps this field and the
     * button in step.
     */
    private boolean approve;
    private Button getButton;
    private MyDialogListener listener;

    public GetRedBagDialogFragment() {
    }

    /**
     * The texts live only in fields, not in fragment arguments, so a fragment the framework
     * re-creates goes through the empty constructor instead.
     */
    public GetRedBagDialogFragment(String title, String redBag) {
        this.title = title;
        this.redBag = redBag;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.dialog_get_redbag, container, false);
        ((TextView) contentView.findViewById(R.id.tv_dialog_title)).setText(title);
        ((TextView) contentView.findViewById(R.id.tv_redbag)).setText(redBag);
        getButton = (Button) contentView.findViewById(R.id.btn_get);
        getButton.setOnClickListener(this);
        contentView.findViewById(R.id.close).setOnClickListener(this);
        // Applies an approval that arrived before the view was built.
        getButton.setEnabled(approve);
        // A transparent window background leaves only the layout's own shape visible.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return contentView;
    }

    /**
     * show throws IllegalStateException once the manager's state is saved. The fallback removes
     * any fragment under the same tag, adds this one, commits allowing state loss and logs the
     * exception.
     */
    public void show(FragmentManager fm) {
        try {
            this.show(fm, "GetRedBagDialogFragment");
        } catch (IllegalStateException e) {
            FragmentTransaction transaction = fm.beginTransaction();
            Fragment prev = fm.findFragmentByTag("GetRedBagDialogFragment");
            if (prev != null) {
                transaction.remove(prev);
            }
            transaction.add(this, "GetRedBagDialogFragment");
            transaction.commitAllowingStateLoss();
            LogUtil.e("GetRedBagDialogFragment", "", e);
        }
    }

    @Override
    public void dismiss() {
        try {
            // Tries dismissing with state loss allowed first, and falls back to a plain dismiss
            // only if that throws.
            super.dismissAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
            super.dismiss();
        }
    }

    public void setApprove(boolean approve) {
        this.approve = approve;
        // getButton stays null until onCreateView runs, so before then only the field is set.
        if (getButton != null) {
            getButton.setEnabled(approve);
        }
    }

    public void setListener(MyDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Confirm is reported before the dialog closes, while close dismisses first and
            // reports afterwards.
            case R.id.btn_get:
                if (listener != null) {
                    listener.onConfirm(this);
                }
                dismiss();
                break;
            case R.id.close:
                dismiss();
                if (listener != null) {
                    listener.onCancel();
                }
                break;
            default:
                break;
        }
    }
}
