/*
 * Builds a two-choice dialog from dialog_image_two_button, where an image acts as the cancel
 * button next to a text confirm button, and passes either choice to a CommonDialogListener. The
 * title, cancel picture and listener come through the constructor, and the confirm label through
 * setBtnConfirmText; onCreateView reads all of them once. Showing and dismissing fall back to
 * state-loss commits when the host's state is already saved.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.flyup.common.utils.StringUtils;
import com.midenix.pelrorel.R;
import com.midenix.pelrorel.util.LogUtil;

/**
 * A title, an image button that cancels (its picture given by canclelResId) and a confirm button.
 * With a listener, the listener decides whether to dismiss; without one, either button closes.
 */
@SuppressLint("ValidFragment")
public class ImageTwoButtonDialog extends DialogFragment implements View.OnClickListener {

    private String title;
    private int canclelResId;
    private String confirmText;
    private CommonDialogListener listener;

    public ImageTwoButtonDialog() {
    }

    /**
     * Values are held only in fields, so a fragment the framework re-creates uses the empty
     * constructor and has no title, picture or listener.
     */
    public ImageTwoButtonDialog(String title, int canclelResId, CommonDialogListener listener) {
        this.title = title;
        this.canclelResId = canclelResId;
        this.listener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.dialog_image_two_button, container, false);
        TextView titleText = (TextView) contentView.findViewById(R.id.tv_dialog_title);
        ImageView cancelImage = (ImageView) contentView.findViewById(R.id.iv_cancel);
        Button confirmButton = (Button) contentView.findViewById(R.id.ok);
        cancelImage.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        titleText.setText(title);
        // A resource id of 0 leaves the layout's own cancel picture.
        if (canclelResId != 0) {
            cancelImage.setImageResource(canclelResId);
        }
        // A null or empty text keeps the layout's default label.
        if (!StringUtils.isEmpty(confirmText)) {
            confirmButton.setText(confirmText);
        }
        // A transparent window background, so only the layout's own shape shows.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return contentView;
    }

    /**
     * If show throws IllegalStateException, a transaction removes any fragment already under this
     * tag, adds this one and commits allowing state loss; the exception is logged.
     */
    public void show(FragmentManager fm) {
        try {
            this.show(fm, "ImageTwoButtonDialog");
        } catch (IllegalStateException e) {
            FragmentTransaction transaction = fm.beginTransaction();
            Fragment prev = fm.findFragmentByTag("ImageTwoButtonDialog");
            if (prev != null) {
                transaction.remove(prev);
            }
            transaction.add(this, "ImageTwoButtonDialog");
            transaction.commitAllowingStateLoss();
            LogUtil.e("ImageTwoButtonDialog", "", e);
        }
    }

    @Override
    public void dismiss() {
        // Prefers dismissing with state loss allowed, and falls back to a plain dismiss when that
        // throws.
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
            // The dialog itself is passed along, so a listener can close it through the overridden
            // dismiss.
            case R.id.ok:
                if (listener != null) {
                    listener.onConfirm(this);
                } else {
                    dismiss();
                }
                break;
            case R.id.iv_cancel:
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

    /**
     * Must be called before the view is created, since onCreateView reads the label only once.
     */
    public void setBtnConfirmText(String confirmText) {
        this.confirmText = confirmText;
    }
}
