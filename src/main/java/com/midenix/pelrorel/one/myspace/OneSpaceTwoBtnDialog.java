/*
 * Shows a title-less, transparent dialog with a message and two buttons, whose texts come from the
 * arguments built by getInstance. Button clicks go to an OneSpaceTwoBtnListener. onAttach replaces
 * any listener set through setListener when the host context implements the interface, and
 * otherwise keeps the earlier one. onViewCreated wires both buttons to onClick.
 */
package com.midenix.pelrorel.one.myspace;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.flyup.common.utils.StringUtils;
import com.midenix.pelrorel.R;

public class OneSpaceTwoBtnDialog extends DialogFragment implements View.OnClickListener {

    public static final String KEY_CONTENT = "content";
    public static final String KEY_NEGATIVE = "negative";
    public static final String KEY_POSITIVE = "positive";

    /**
     * The texts travel in the arguments so they survive re-creation of the fragment. A value that
     * StringUtils.isEmpty accepts leaves the layout's default text in place.
     */
    public static OneSpaceTwoBtnDialog getInstance(String content, String negative, String positive) {

        OneSpaceTwoBtnDialog dialog = new OneSpaceTwoBtnDialog();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_CONTENT, content);
        bundle.putString(KEY_NEGATIVE, negative);
        bundle.putString(KEY_POSITIVE, positive);
        dialog.setArguments(bundle);
        return dialog;
    }

    public interface OneSpaceTwoBtnListener {
        public void onDialogPositiveClick(DialogFragment dialog);

        public void onDialogNegativeClick(DialogFragment dialog);
    }


    /**
     * onClick calls this without a null check. It must come from setListener or from a host that
     * implements the interface before any button is tapped.
     */
    OneSpaceTwoBtnListener listener;

    public void setListener(OneSpaceTwoBtnListener listener) {
        this.listener = listener;
    }

    // 宿主实现了监听接口时把它作为监听器，否则保持原有监听器
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Verify that the host implements the callback interface
        try {
            // Use the host as the listener so we can send events to it
            listener = (OneSpaceTwoBtnListener) context;
        } catch (ClassCastException e) {
            // The context doesn't implement the interface, keep the current listener
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.one_space_two_btn_dialog, container, false);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Removing the title bar and making the window background transparent leaves only the
        // inflated layout visible.
        Dialog dialog =super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        return dialog;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The inflated layout must contain views with the ids content, negative and positive.
        TextView content = (TextView) view.findViewById(R.id.content);
        TextView negative = (TextView) view.findViewById(R.id.negative);
        negative.setOnClickListener(this);
        TextView positive = (TextView) view.findViewById(R.id.positive);
        positive.setOnClickListener(this);

        // Click listeners are attached before this check, so the buttons still work without
        // arguments; only the custom texts are skipped.
        Bundle bundle = getArguments();
        if (bundle == null)
            return;
        String contentStr = bundle.getString(KEY_CONTENT);
        if (!StringUtils.isEmpty(contentStr)) {
            content.setText(contentStr);
        }
        String negativeStr = bundle.getString(KEY_NEGATIVE);
        if (!StringUtils.isEmpty(negativeStr)) {
            negative.setText(negativeStr);
        }
        String positiveStr = bundle.getString(KEY_POSITIVE);
        if (!StringUtils.isEmpty(positiveStr)) {
            positive.setText(positiveStr);
        }
    }

    @Override
    public void onClick(View v) {
        // The order differs per button: positive reports to the listener and then dismisses, while
        // negative cancels first and then reports.
        switch (v.getId()) {
            case R.id.positive:
                listener.onDialogPositiveClick(this);
                getDialog().dismiss();
                break;
            case R.id.negative:
                getDialog().cancel();
                listener.onDialogNegativeClick(this);
                break;
        }
    }
}
