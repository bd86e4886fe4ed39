/*
 * A title-less DialogFragment with a transparent window that shows a title and text given to the
 * constructor. Its confirm and close buttons call an optional MyDialogListener and dismiss.
 * show(FragmentManager) and dismiss() fall back to state-loss-tolerant transactions, so the dialog
 * can still be shown or closed after the host has saved its state.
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
import android.widget.TextView;

import com.midenix.pelrorel.R;
import com.midenix.pelrorel.util.LogUtil;

/**
 * 上传头像提示 (UserIconCheckingDialogFragment shows the same for 头像审核中): a title and a text;
 * confirm calls onConfirm, the close icon calls onCancel, and both dismiss.
 */
@SuppressLint("ValidFragment")
public class UploadUserIconDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * title and content are set only by the two-argument constructor.
     */
    private String title;
    private String content;
    private MyDialogListener listener;

    public UploadUserIconDialogFragment() {
    }

    public UploadUserIconDialogFragment(String title, String content) {
        this.title = title;
        this.content = content;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style is set here because it must be in place before onCreateDialog builds the
        // dialog, which happens after onCreate.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.dialog_user_icon, container, false);
        ((TextView) contentView.findViewById(R.id.tv_dialog_title)).setText(title);
        ((TextView) contentView.findViewById(R.id.tv_dialog_content)).setText(content);
        contentView.findViewById(R.id.mydialog_confirm_btn).setOnClickListener(this);
        contentView.findViewById(R.id.close).setOnClickListener(this);
        // getDialog() is already built here, since a shown DialogFragment creates its dialog
        // before its view. The transparent window background lets the layout's own background show
        // without a frame.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return contentView;
    }

    public void show(FragmentManager fm) {
        // The tag is the runtime class's simple name, so a subclass such as
        // UserIconCheckingDialogFragment uses its own tag.
        String tag = getClass().getSimpleName();
        try {
            this.show(fm, tag);
        } catch (IllegalStateException e) {
            FragmentTransaction transaction = fm.beginTransaction();
            Fragment prev = fm.findFragmentByTag(tag);
            if (prev != null) {
                transaction.remove(prev);
            }
            transaction.add(this, tag);
            transaction.commitAllowingStateLoss();
            LogUtil.e(tag, "", e);
        }
    }

    @Override
    public void dismiss() {
        try {
            // Allowing state loss avoids the exception a plain dismiss throws after the host saved
            // its state. super.dismiss() is tried only if this call fails.
            super.dismissAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
            super.dismiss();
        }
    }

    public void setListener(MyDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The listener runs before dismiss, so onConfirm receives a dialog that is still
            // showing. The close path dismisses first and calls onCancel afterwards.
            case R.id.mydialog_confirm_btn:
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
