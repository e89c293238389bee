/*
 * Serializable summary of shop totals. The money figures are doubles; the order, visitor and
 * member counts are ints.
 */
package com.ixdelix.entity;

import java.io.Serializable;

public class ShopStatistics implements Serializable {
    private static final long serialVersionUID = 1L;
    // 总成交量 商店
    public double totalprice;
    // 店铺余额
    public double shopGold;
    // 星汇金币
    public double xhGold;
    // 订单总数
    public int orderCount;
    // 来访人流量
    public int visitorsCount;
    // 会员总数
    public int memberCount;

}
