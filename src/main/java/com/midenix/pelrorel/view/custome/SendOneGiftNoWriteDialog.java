/*
 * A two-button confirm dialog whose button labels and click handling the caller sets before
 * showing it. When a CommonDialogListener is set, each button forwards to it and leaves dismissal
 * to the listener; otherwise the button just dismisses. Touches outside the dialog do not close
 * it. Labels are applied once in onCreateView, so setting them after the view exists changes
 * nothing on screen.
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

import com.flyup.common.utils.StringUtils;
import com.midenix.pelrorel.R;
import com.midenix.pelrorel.util.LogUtil;

@SuppressLint("ValidFragment")
public class SendOneGiftNoWriteDialog extends DialogFragment implements View.OnClickListener {

    private Button confirmButton;
    private Button cancelButton;
    private String cancelText;
    private String confirmText;
    private CommonDialogListener listener;

    public static SendOneGiftNoWriteDialog newInstance() {
        SendOneGiftNoWriteDialog fragment = new SendOneGiftNoWriteDialog();

        return fragment;
    }


    public SendOneGiftNoWriteDialog() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(STYLE_NO_TITLE, 0);
        // Brought back by the framework after its screen was recreated: the caller's listener
        // stayed with the old screen, so it closes rather than offer buttons that reach no one.
        if (savedInstanceState != null) {
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.send_one_gift_no_write, container, false);
        cancelButton = (Button) contentView.findViewById(R.id.cencle);
        confirmButton = (Button) contentView.findViewById(R.id.ok);
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);


        // Empty or null texts are skipped, so the layout's own labels stay.
        if (!StringUtils.isEmpty(cancelText) && cancelButton != null) {
            cancelButton.setText(cancelText);
        }
        if (!StringUtils.isEmpty(confirmText) && confirmButton != null) {
            confirmButton.setText(confirmText);
        }

        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Only the buttons close it by touch; the back key still cancels, because cancelable is
        // left at its default.
        getDialog().setCanceledOnTouchOutside(false);
        return contentView;
    }

    public void show(FragmentManager fm) {
        try {
            // Uses the generic tag "dialog", which SignFinishDialog also uses, so in the fallback
            // path a SignFinishDialog in the same manager is removed before this one is added.
            this.show(fm, "dialog");
        } catch (IllegalStateException e) {
            e.printStackTrace();
            // 重复添加相同Tag的Fragment的异常处理
            FragmentTransaction transaction = fm.beginTransaction();
            Fragment prev = getFragmentManager().findFragmentByTag("dialog");
            if (prev != null) {
                transaction.remove(prev);
            }
            transaction.add(this, "dialog");
            transaction.commitAllowingStateLoss();
            LogUtil.e("MyDialogFragment", "", e);
        }
    }

    @Override
    public void dismiss() {
        try {
            super.dismissAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
            super.dismiss();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ok:
                // With a listener set, the dialog stays open unless the listener, which receives
                // it as the argument, dismisses it.
                if (listener != null) {
                    listener.onConfirm(this);
                } else {
                    dismiss();
                }
                break;
            case R.id.cencle:
                if (listener != null) {
                    listener.onCancel(this);
                } else {
                    dismiss();
                }
                break;
            default:
                break;
        }

    }

    public void setBtnCancleText(String cancleText) {
        this.cancelText = cancleText;
    }

    public void setBtnConfirmText(String confirmText) {
        this.confirmText = confirmText;
    }

    /**
     * May be null; then both buttons only dismiss.
     */
    public void setListener(CommonDialogListener listener) {
        this.listener = listener;
    }
}
