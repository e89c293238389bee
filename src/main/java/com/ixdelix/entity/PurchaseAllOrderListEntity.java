package com.ixdelix.entity;

import java.util.ArrayList;

// 外賣订单实体类
public class PurchaseAllOrderListEntity {

	public String id; // 订单id
	public String shopid; // 商家id
	public String uid; // 用户id
	public String parentid; // 大订单id
	/**
	 * Times here are strings, while PurchaseOrderDetailEntity keeps them as longs; convert before
	 * comparing.
	 */
	public String createtime; // 订单创建时间
	public String status;
	public String paytime; // 付款时间
	public String sendtime; // 发货时间
	public String receipttime; // 收货时间
	public double totalprice; // 订单总金额
	public double payprice; // 实际支付金额
	public String fareprice; // 配送费
	public PurchaseShopper shopper; // 购物员信息
	public String ispay; // 0：未支付 1：已支付
	public String isworked; // 0：未开餐 1：已开餐
	public String pindanid; // 0:不是拼单 1：是拼单
	public String pindantip; // 0:主动退出 1：被迫退出
	public String receivtime; // 修改收货地址时间
	public String payment;
	public String message;
	public double invoiceprice;
	public String invoice;
	public UserAdressEntity address; // 用户收货地址信息
	public ArrayList<ConfirOrderImageEntity> list;

	/**
	 * Returns the field itself; null until assigned.
	 */
	public ArrayList<ConfirOrderImageEntity> getList() {
		return list;
	}
}
