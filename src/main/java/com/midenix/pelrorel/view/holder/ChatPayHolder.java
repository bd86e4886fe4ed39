package com.midenix.pelrorel.view.holder;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.midenix.pelrorel.R;
import com.midenix.pelrorel.one.payment.OnePaymentActivity;

/**
 * The chat bottom that asks a user who has not paid to open VIP for this partner; its button opens
 * the payment screen.
 */
public class ChatPayHolder {
    private final View rootView;

    /** userId: the chat partner the user would pay to chat with. */
    public ChatPayHolder(final Context context, String userId) {
        rootView = LayoutInflater.from(context).inflate(R.layout.chat_pay_holder, null, false);
        TextView payButton = (TextView) rootView.findViewById(R.id.chat_pay_btn);
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, OnePaymentActivity.class));
            }
        });
    }

    public View getRootView() {
        return rootView;
    }
}
