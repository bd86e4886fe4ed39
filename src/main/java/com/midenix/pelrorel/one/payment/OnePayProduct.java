package com.midenix.pelrorel.one.payment;

/**
 * One package of the server's catalogue ("/v1/queryAllProduct.dx").
 */
public class OnePayProduct {
    /** 产品id, sent back as "pId" with an order. */
    public int pId;
    /** 价格，单位分 */
    public int money;
    /** 价格，单位元 */
    public String moneyY;
    /** 每月价格，单位元 */
    public String monthPrice;
    /** 套餐名称 */
    public String moneyInfor;
    /** 促销信息 */
    public String salesInfor;
}
