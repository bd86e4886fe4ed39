package com.midenix.pelrorel.one.payment;

/**
 * Posted on the EventBus by OnePaymentStyleDialog when a payment method is chosen.
 */
public class OnePayBean {
    public static final int TYPE_ALIPAY = 1;
    public static final int TYPE_WECHAT = 2;

    /** 1 支付宝, 2 微信 */
    public int type;
    /** the chosen package's pId */
    public int pid;

    public OnePayBean(int type, int pid) {
        this.type = type;
        this.pid = pid;
    }
}
