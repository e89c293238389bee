/*
 * Carries one order as public fields: the shop, its list of goods entries, the delivery address,
 * prices, and payment and status flags. getList exposes the goods list.
 */
package com.ixdelix.entity;

import java.util.ArrayList;

public class AllOrderListEntity {

	
	 public String id;//":订单id,
	    public String parentid;//":父订单id,
	    public String uid;//":所属用户主键id,
	    public String shopid;//":所属商家主键id,
	    public String shopname;//":所属商家名称,
	    public ArrayList<ConfirOrderImageEntity> list;//所属该订单的商品列表,
	    public UserAdressEntity address;
	    public String payment;
	    public String createtime;//:提交时间,
	    public  double payprice;//实际支付,
	    public double totalprice;//":总价,
	    public String invoice;//":发票信息,
	    /**
	     * status and ispay are strings while iscomment and isQROrder are ints, so compare the
	     * string flags with equals.
	     */
	    public String status;//":状态（0=交易关闭，1=未生效，2=已生效
	    public String ispay;//是否支付（0=未支付，1=已支付），
	    public int iscomment;//是否评论（0=未评论，1=已评论），
	    public int isQROrder; //是否为二维码订单0:普通订单1:二维码订单
	    public String fareprice;
	    public int gold;

	    /**
	     * Returns the stored list itself, so changes made through it change this order.
	     */
	    public ArrayList<ConfirOrderImageEntity> getList () {
	    	return list;
	    }
}
