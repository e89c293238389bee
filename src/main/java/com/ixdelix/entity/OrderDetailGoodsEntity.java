package com.ixdelix.entity;

import java.io.Serializable;

/**
 * 订单详情的子项
 */
public class OrderDetailGoodsEntity implements Serializable{
    /**
     * Distinct from id below, which holds the goods id.
     */
    public String order_goods_id;
    /**商品id*/
    public String id;
    /**商品名字*/
    public String name;
    /**商品LOGO*/
    public String logo;
    /**是否是会员  0是 1是会员*/
    public int gold;
    /**商品的数量*/
    public int buycount;
    public String goods_attr;
    public double goods_price;
    /**0 未退款 1 已退款*/
    public int status;
    public int extend;
    /**是否评价*/
    public int iscomment;
    public long returntime;

}
