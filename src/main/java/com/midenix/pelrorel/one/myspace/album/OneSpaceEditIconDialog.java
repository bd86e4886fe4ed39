/*
 * Shows a title-less, transparent dialog from the one_space_edit_icon_dialog layout that leaves
 * the screen behind undimmed. Tapping the blank area dismisses it and the negative button cancels
 * it. The positive button notifies the optional listener and then dismisses. onCreateDialog shapes
 * the window before any content exists, and onStart changes the dim once the window is showing.
 */
package com.midenix.pelrorel.one.myspace.album;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.midenix.pelrorel.R;

/**
 * Dialog with positive and negative buttons and a blank area that dismisses on tap. Its listener
 * is only set through setListener.
 */
public class OneSpaceEditIconDialog extends DialogFragment implements View.OnClickListener{

    /**
     * The arguments bundle stays empty, and nothing here reads it.
     */
    public static OneSpaceEditIconDialog getInstance() {

        OneSpaceEditIconDialog dialog = new OneSpaceEditIconDialog();
        Bundle bundle = new Bundle();
        dialog.setArguments(bundle);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.one_space_edit_icon_dialog, container, false);
        View blankView = view.findViewById(R.id.space_edit_blank);
        blankView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The title feature must be requested here, before the dialog gets its content view.
        Dialog dialog =super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();

        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // The dialog window is available by onStart, so setting dimAmount to zero here keeps the
        // screen behind at full brightness.
        params.dimAmount = 0.0f;//背景不变暗
        window.setAttributes(params);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView negative = (TextView) view.findViewById(R.id.negative);
        negative.setOnClickListener(this);
        TextView positive = (TextView) view.findViewById(R.id.positive);
        positive.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.positive:
                // This null check is needed because the listener comes only from setListener.
                if (listener != null) {
                    listener.onDialogPositiveClick(this);
                }
                getDialog().dismiss();
                break;
            case R.id.negative:
                // Cancelling notifies no callback; only the positive button reaches the listener.
                getDialog().cancel();
                break;
        }
    }

    /*
        外部需实现该接口，并添加Listener
     */
    public interface OneSpaceEditIconListener {
        public void onDialogPositiveClick(DialogFragment dialog);
    }

    /**
     * Stays null until setListener is called.
     */
    OneSpaceEditIconListener listener;

    public void setListener(OneSpaceEditIconListener listener) {
        this.listener = listener;
    }

}
