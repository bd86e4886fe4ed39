/*
 * Presents a message under an optional content line, with confirm and cancel buttons, using the
 * dialog_two_button_new layout in a title-less, transparent-window dialog. A MyDialogListener
 * hears about each button press. Text passed to the constructors reaches the views in
 * onCreateView; setContent, setMessage and setRightBtnText work only once those views exist. Both
 * buttons call the listener and then close the dialog. Showing and closing fall back to
 * state-loss-tolerant transactions when the framework refuses the normal calls.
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

import com.flyup.common.utils.StringUtils;
import com.midenix.pelrorel.R;
import com.midenix.pelrorel.util.LogUtil;
import com.midenix.pelrorel.util.StringUtil;

/**
 * 两个按钮dialog
 */
@SuppressLint("ValidFragment")
public class TwoButtonDialogNew extends DialogFragment implements View.OnClickListener {

    private TextView contentText;
    private TextView messageText;
    private Button confirmButton;

    /**
     * These keep the constructor values for onCreateView. When confirmText is null or empty, the
     * button keeps the label from the layout.
     */
    private String content;
    private String message;
    private String confirmText;

    private MyDialogListener listener;

    public static TwoButtonDialogNew newInstance() {
        TwoButtonDialogNew dialogFragment = new TwoButtonDialogNew();
        return dialogFragment;
    }

    public interface OneButtonBtnListener{
        void onConfirm();
    }

    public TwoButtonDialogNew(String content, String message) {
        super();
        this.content = content;
        this.message = message;
    }

    public TwoButtonDialogNew(String content, String message, String confirmText) {
        super();
        this.content = content;
        this.message = message;
        this.confirmText = confirmText;
    }

    public TwoButtonDialogNew() {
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
        View view = inflater.inflate(R.layout.dialog_two_button_new, container, false);

        contentText = (TextView) view.findViewById(R.id.mydialog_content);
        messageText = (TextView) view.findViewById(R.id.tv_dialog_message);
        confirmButton = (Button) view.findViewById(R.id.mydialog_confirm_btn);

        view.findViewById(R.id.mydialog_cancel_btn).setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        // Empty content hides its view completely. setContent afterwards changes the text but
        // leaves the view hidden.
        if (StringUtils.isEmpty(content)) {
            contentText.setVisibility(View.GONE);
        } else {
            contentText.setText(content);
        }

        // Applied unconditionally, so a null message replaces whatever text the layout had.
        messageText.setText(message);

        if (!StringUtil.isEmpty(confirmText)) {
            confirmButton.setText(confirmText);
        }
        // Removing the window's background means the dialog shows only what the inflated layout
        // draws.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return view;
    }

    /**
     * Shows under the tag "dialog", the same tag SignStateDialog and TwoButtonDialog use. If
     * IllegalStateException is thrown, the fragment currently under that tag is removed and this
     * one is added with commitAllowingStateLoss.
     */
    public void show(FragmentManager fragmentManager) {
        try {
            show(fragmentManager, "dialog");
        } catch (IllegalStateException ex) {
            ex.printStackTrace();

            FragmentTransaction ft = fragmentManager.beginTransaction();
            Fragment prev = getFragmentManager().findFragmentByTag("dialog");
            if (prev != null) {
                ft.remove(prev);
            }
            ft.add(this, "dialog");
            ft.commitAllowingStateLoss();
            LogUtil.e("MyDialogFragment", "", ex);
        }
    }

    @Override
    public void dismiss() {
        try {
            // Closing that tolerates saved state is tried first; any exception falls back to the
            // ordinary dismiss.
            super.dismissAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
            super.dismiss();
        }
    }

    public void setContent(String content) {
        // This is a no-op until onCreateView has assigned the view, and the value is not saved for
        // later.
        if (contentText != null) {
            contentText.setText(content);
        }
    }
    public void setMessage(String message){
        if (messageText != null){
            messageText.setText(message);
        }
    }

    public void setRightBtnText(String text) {
        if (confirmButton != null) {
            confirmButton.setText(text);
        }
    }

    public void setListener(MyDialogListener listener) {
        // Null is skipped, so passing null keeps any listener set earlier.
        if (listener != null) {
            this.listener = listener;
        }
    }

    @Override
    public void onClick(View v) {
        // The listener is notified before dismiss, so it still sees the dialog on screen during
        // onConfirm or onCancel.
        if (v.getId() == R.id.mydialog_confirm_btn) {
            if (listener != null) {
                listener.onConfirm(this);
            }
            dismiss();
        } else if (v.getId() == R.id.mydialog_cancel_btn) {
            if (listener != null) {
                listener.onCancel();
            }
            dismiss();
        }

    }

}
