/*
 * Opens OneWechatH5PayActivity from the given context, passing the order string as the "order"
 * intent extra.
 */
package com.midenix.pelrorel.one.payment;

import android.content.Context;
import android.content.Intent;

public class PayUtil {
    public static void startWXH5Pay(Context context, String order) {
        Intent intent = new Intent(context, OneWechatH5PayActivity.class);
        intent.putExtra("order", order);
        context.startActivity(intent);
    }
}
