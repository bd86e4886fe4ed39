/*
 * Dialog that shows the outcome of an Alipay payment. newInstance stores the outcome in the
 * fragment arguments. onCreateView reads it back and picks the success or failure icon, title and
 * prompt. The button sends the success broadcast only for a success, then closes the dialog.
 */
package com.midenix.pelrorel.one.payment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.midenix.pelrorel.R;

/**
 * 支付宝支付结果: the success or the failure view. Confirming a success sends the local broadcast
 * "com.pelrorel.WX_PAY_UI_SUCCESS", on which the inbox and the chat ask the server for the VIP
 * status.
 */
public class OneAliPayResultFragment extends DialogFragment implements View.OnClickListener {

    private static final String KEY_SUCCESS = "success";

    private boolean success;

    /**
     * The flag goes into the arguments instead of a field, so a dialog the framework recreates
     * still knows its outcome.
     */
    public static OneAliPayResultFragment newInstance(boolean success) {
        OneAliPayResultFragment fragment = new OneAliPayResultFragment();
        Bundle args = new Bundle();
        args.putBoolean(KEY_SUCCESS, success);
        fragment.setArguments(args);
        return fragment;
    }

    public void show(FragmentManager manager) {
        show(manager, "alipay");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getDialog() != null) {
            // The title bar has to be removed before the content view is added, which is why this
            // is done at the top of onCreateView. When the fragment is embedded with no dialog,
            // this step is skipped.
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        // Missing arguments count as a failure, so a dialog built without newInstance shows the
        // failure view.
        success = getArguments() != null && getArguments().getBoolean(KEY_SUCCESS);
        View view = inflater.inflate(R.layout.one_alipay_result_fragment, container, false);
        ImageView icon = (ImageView) view.findViewById(R.id.alipay_result_icon);
        TextView title = (TextView) view.findViewById(R.id.alipay_result_title);
        View prompt = view.findViewById(R.id.alipay_result_prompt);
        if (success) {
            icon.setImageResource(R.drawable.one_pay_popicon_succ);
            title.setText("支付成功");
            prompt.setVisibility(View.GONE);
        } else {
            icon.setImageResource(R.drawable.one_pay_popicon_fail);
            title.setText("支付失败");
            prompt.setVisibility(View.VISIBLE);
        }
        view.findViewById(R.id.alipay_result_button).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // The listeners of this broadcast are told only about a confirmed success. Closing a
        // failure sends nothing.
        if (success) {
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("com.pelrorel.WX_PAY_UI_SUCCESS"));
        }
        // dismissAllowingStateLoss lets the button close the dialog even after the activity's
        // state has been saved.
        dismissAllowingStateLoss();
    }
}
