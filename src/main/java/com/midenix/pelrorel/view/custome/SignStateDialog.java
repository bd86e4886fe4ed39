/*
 * Shows a sign-in status message in a title-less dialog. The dialog closes when the close icon or
 * any other part of its root view is tapped. The message from the constructor is copied into the
 * text view once onCreateView has found it. show and dismiss fall back to framework calls that
 * tolerate lost state, so showing or closing after the host has saved its state does not throw.
 */
package com.midenix.pelrorel.view.custome;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.flyup.common.utils.StringUtils;
import com.midenix.pelrorel.R;
import com.midenix.pelrorel.util.LogUtil;

/**
 * 签到状态dialog
 */
@SuppressLint("ValidFragment")
public class SignStateDialog extends DialogFragment implements View.OnClickListener {

    private ImageView closeIcon;

    private TextView contentText;
    /**
     * The text is kept only in this field, not in fragment arguments, so only an instance built
     * with the one-argument constructor has text to show.
     */
    private String content;

    public static SignStateDialog newInstance() {
        SignStateDialog signStateDialog = new SignStateDialog();
        return signStateDialog;
    }

    public SignStateDialog(){

    }

    public SignStateDialog(String content) {
        this.content = content;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.NobackDialogAll);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.dialog_sign_state, container, false);

        closeIcon = (ImageView) view.findViewById(R.id.close);
        contentText = (TextView) view.findViewById(R.id.tv_dialog_content);

        closeIcon.setOnClickListener(this);
        // This runs after contentText is assigned, because setContent skips a null view.
        setContent(content);
        // A tap anywhere on the root view also closes the dialog, not only a tap on the close
        // icon.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return view;
    }

    /**
     * Shows the dialog under the tag "dialog". On IllegalStateException it removes any fragment
     * already holding that tag, then adds this one with commitAllowingStateLoss.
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
        // dismissAllowingStateLoss is tried first so that closing after state is saved does not
        // throw; any exception falls back to the plain dismiss.
        try {
            super.dismissAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
            super.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                dismiss();
                break;
            default:
                break;
        }
    }

    public void setContent(String message) {
        // Null or empty text is ignored and leaves the layout's default. Before onCreateView,
        // contentText is null, so the call does nothing.
        if (!StringUtils.isEmpty(message) && contentText != null) {
            contentText.setText(message);
        }
    }
}
