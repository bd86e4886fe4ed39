/*
 * Confirmation dialog shown before a payment is abandoned. Both buttons close the dialog. The
 * confirm button also calls the listener set through setListener, and the other button does
 * nothing more.
 */
package com.midenix.pelrorel.one.payment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.midenix.pelrorel.R;

/**
 * 放弃支付确认框: "放弃" tells the listener, "继续支付" only closes the dialog.
 */
public class OnePayCancleDialog extends DialogFragment implements View.OnClickListener {

    public interface OnPaymentCancelListener {
        void onCancelClick();
    }

    /**
     * Held only in a field. A dialog the framework recreates through the empty constructor has no
     * listener, so confirm then only closes it.
     */
    private OnPaymentCancelListener listener;

    public OnePayCancleDialog() {
    }

    public void setListener(OnPaymentCancelListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getDialog() != null) {
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        View view = inflater.inflate(R.layout.one_pay_cancle_dialog, container, false);
        view.findViewById(R.id.pay_cancel_confirm).setOnClickListener(this);
        view.findViewById(R.id.pay_cancel_continue).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // The dialog is closed before the listener runs. For any view other than confirm, the
        // method ends here.
        dismissAllowingStateLoss();
        if (v.getId() == R.id.pay_cancel_confirm && listener != null) {
            listener.onCancelClick();
        }
    }
}
