/*
 * Serializable coupon record. price and gold are strings, while usetime and isfollow are int codes
 * and shopid is an int.
 */
package com.ixdelix.entity;

import java.io.Serializable;

public class Coupon implements Serializable {

    public String price;//":            优惠价格(金额)或折扣比例
    public String gold;//":               送的泡币数
    public String desc;//": 红包描述
    public int usetime;//": 消费周期(1=周末可用，2=周一到周五可用，3=周一到周日均可用）
    public int isfollow;//": 是否关注商家 0=无，1=有，2=特惠商家
    public int shopid;//":                商家id，特惠商家值为0
    public String shopname;//":           商家名称
    public String shoplogo;//":           商家logo
}
