/*
 * Dialog for choosing a payment method, built on the framework DialogFragment. onCreateView reads
 * the package name, the price in fen and the pId from the arguments. Choosing Alipay or WeChat
 * posts an OnePayBean with that pId on the EventBus. Any of the three buttons closes the dialog.
 */
package com.midenix.pelrorel.one.payment;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.midenix.pelrorel.R;

import org.greenrobot.eventbus.EventBus;

/**
 * 选择支付方式的对话框. Shows the package ("vip") and its price ("price", in fen); the Alipay and
 * WeChat choices post an OnePayBean with the package's "pId" and close the dialog.
 */
public class OnePaymentStyleDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Kept from onCreateView so that onClick can send it. It is 0 when there are no arguments.
     */
    private int pId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getDialog() != null) {
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        View view = inflater.inflate(R.layout.one_payment_style_dialog, container, false);
        Bundle args = getArguments();
        String vip = args == null ? null : args.getString("vip");
        // With no arguments, the price shows as 0元.
        int price = args == null ? 0 : args.getInt("price");
        pId = args == null ? 0 : args.getInt("pId");
        ((TextView) view.findViewById(R.id.pay_style_vip)).setText(vip);
        ((TextView) view.findViewById(R.id.pay_style_price)).setText(price / 100 + "元");
        view.findViewById(R.id.pay_style_alipay).setOnClickListener(this);
        view.findViewById(R.id.pay_style_wechat).setOnClickListener(this);
        view.findViewById(R.id.pay_style_close).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pay_style_alipay:
                EventBus.getDefault().post(new OnePayBean(OnePayBean.TYPE_ALIPAY, pId));
                break;
            case R.id.pay_style_wechat:
                EventBus.getDefault().post(new OnePayBean(OnePayBean.TYPE_WECHAT, pId));
                break;
            // The close button posts nothing and falls through to the dismiss below.
            default:
                break;
        }
        dismissAllowingStateLoss();
    }
}
