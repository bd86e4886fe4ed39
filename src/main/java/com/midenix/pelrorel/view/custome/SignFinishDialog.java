/*
 * Shows one caller-supplied line of text with a close icon. The text comes from the one-argument
 * constructor and is applied in onCreateView. setContent can replace it later, but only while the
 * view exists and only with non-empty text. Nothing is saved to instance state, so a recreated
 * fragment shows the layout's default text.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.flyup.common.utils.StringUtils;
import com.midenix.pelrorel.R;
import com.midenix.pelrorel.util.LogUtil;

@SuppressLint("ValidFragment")
public class SignFinishDialog extends DialogFragment implements View.OnClickListener{

    private ImageView closeIcon;
    private TextView contentText;
    /**
     * Set only by the one-argument constructor; newInstance leaves it null.
     */
    private String content;

    public static SignFinishDialog newInstance() {
        SignFinishDialog fragment = new SignFinishDialog();

        return fragment;
    }


    public SignFinishDialog() {
    }

    public SignFinishDialog(String content) {
        this.content = content;
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView =inflater.inflate(R.layout.dialog_sign_finish, container, false);
        closeIcon = (ImageView) contentView.findViewById(R.id.close);
        contentText = (TextView) contentView.findViewById(R.id.tv_dialog_content);
        closeIcon.setOnClickListener(this);
        // Goes through setContent, so null or empty content keeps the layout's text.
        setContent(content);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return contentView;
    }

    public void show(FragmentManager fm) {
        try {
            // Shares the "dialog" tag with SendOneGiftNoWriteDialog; the IllegalStateException
            // fallback removes whatever fragment holds that tag before adding this one.
            this.show(fm,"dialog");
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
            LogUtil.e("MyDialogFragment", "",e);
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
        switch (view.getId()){
            // The close icon is the only view wired to this listener.
            case R.id.close:
                dismiss();
                break;
        }
    }

    public void setContent(String content){
        // Needs both non-empty text and a bound view; otherwise the call is dropped and the text
        // is not remembered.
        if(!StringUtils.isEmpty(content) && contentText!=null){
            contentText.setText(content);
        }
    }
}
