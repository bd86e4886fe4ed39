package com.midenix.pelrorel.one.payment;

/**
 * The WeChat app id of the last WeChat order, kept for WXPayEntryActivity.
 */
public class OnePayConstant {
    public static String APP_ID;
}
