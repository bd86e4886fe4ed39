/*
 * Shows a message with a confirm button and a cancel button in a title-less dialog with a
 * transparent window. Clicks are reported to a MyDialogListener set through
 * setonMyDialogBtnListener. Constructor values fill the views in onCreateView, while setContent
 * and setRightBtnText change them only once the views exist. Confirm hands the dialog to the
 * listener and leaves closing to it; cancel closes the dialog first and then notifies. show and
 * dismiss fall back to state-loss-tolerant framework calls when the normal ones cannot run.
 */
package com.midenix.pelrorel.view.custome;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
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
import com.midenix.pelrorel.util.StringUtil;

/**
 * 一个按钮dialog
 */
@SuppressLint("ValidFragment")
public class SingleButtonDialogFragment extends DialogFragment implements View.OnClickListener {

    private TextView contentText;
    private Button confirmButton;

    /**
     * These hold the constructor values until onCreateView. A null or empty confirmText keeps the
     * button label from the layout.
     */
    private String content;
    private String confirmText;

    private MyDialogListener listener;

    public static SingleButtonDialogFragment newInstance() {
        SingleButtonDialogFragment dialogFragment = new SingleButtonDialogFragment();
        return dialogFragment;
    }

    public SingleButtonDialogFragment(String content) {
        super();
        this.content = content;
    }

    public SingleButtonDialogFragment(String content, String confirmText) {
        super();
        this.content = content;
        this.confirmText = confirmText;
    }

    public SingleButtonDialogFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        // Brought back by the framework after its screen was recreated: the caller's listener
        // stayed with the old screen, so it closes rather than offer buttons that reach no one.
        if (savedInstanceState != null) {
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_singlebutton, container, false);

        contentText = (TextView) view.findViewById(R.id.mydialog_content);
        confirmButton = (Button) view.findViewById(R.id.mydialog_confirm_btn);

        view.findViewById(R.id.mydialog_cancel_btn).setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        // Unlike the confirm label, the content is applied even when it is null or empty, which
        // replaces the layout's text.
        contentText.setText(content);

        if (!StringUtil.isEmpty(confirmText)) {
            confirmButton.setText(confirmText);
        }
        // Clearing the window background leaves only the inflated layout's own drawing visible.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return view;
    }

    /**
     * Uses the class name as the tag. On IllegalStateException it removes any fragment under that
     * tag and adds this one with commitAllowingStateLoss.
     */
    public void show(FragmentManager fragmentManager) {
        try {
            show(fragmentManager, "SingleButtonDialogFragment");
        } catch (IllegalStateException ex) {
            ex.printStackTrace();

            FragmentTransaction ft = fragmentManager.beginTransaction();
            Fragment prev = getFragmentManager().findFragmentByTag("SingleButtonDialogFragment");
            if (prev != null) {
                ft.remove(prev);
            }
            ft.add(this, "SingleButtonDialogFragment");
            ft.commitAllowingStateLoss();
            LogUtil.e("SingleButtonDialogFragment", "", ex);
        }
    }

    @Override
    public void dismiss() {
        try {
            // Tried first so that closing after the host has saved state does not throw; the plain
            // dismiss is only the fallback.
            super.dismissAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
            super.dismiss();
        }
    }

    public void setContent(String message) {
        // Before onCreateView this does nothing, and the text is not stored for a view created
        // later.
        if (contentText != null) {
            contentText.setText(message);
        }
    }

    public void setRightBtnText(String text) {
        if (confirmButton != null) {
            confirmButton.setText(text);
        }
    }

    public void setonMyDialogBtnListener(MyDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mydialog_confirm_btn:
                // The dialog stays open after confirm. The listener receives this instance so it
                // can call dismiss itself.
                if (listener != null) {
                    listener.onConfirm(this);
                }
                break;
            case R.id.mydialog_cancel_btn:
                // The dialog is closed before onCancel, so the listener runs after dismissal has
                // already been requested.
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
