package com.ixdelix.entity;

import java.util.List;

/**
 * 订单列表详情
 */
public class OrderDetailEntity {
	/** 订单金币号 */
	public String id;
	/** 粮店订单号 */
	public String parentid;
	/** 订单创建时间 */
	public long createtime;
	/** 订单支付时间 */
	public long paytime;
	/** 订单发货时间 */
	public long sendtime;
	/** 订单收款时间 */
	public long receipttime;
	/** 0：未确认 1：已确认 3：已发货 4：已收款 */
	public String status;
	/** 订单物流的单号 */
	public String sendnumber;
	/** 发票信息 json "":"" 表示入门发票 */
	public String invoice;
	/** 0：为同意打坏货 1：同意打坏货 */
	public int songda;
	public String isworked;
	/** 物流公司名称 */
	public String farename;
	/** 迅达联系人 */
	public String suname;
	/** 迅达联系电话 */
	public String suphone;
	/** 物流信息 */
	public Logistics logistics;
	/** 总金额(用来做部分展示) */
	public double totalprice;
	/** 实际支付金额 */
	public double payprice;
	/** 运费金额 */
	public double fareprice;
	/** 付款方式 0是微信 1是支付宝 */
	public int payment;
	/** 消息 */
	public String message;
	/** 是否评价 */
	public int iscomment;
	/**快递查询对应的地址*/
	public String search_express_url;
	/** 支付状态 0未付款 1已付款*/
	public int ispay;
	/*是否有返现*/
	public double fanxian;
	/**是否退货*/
	public int isreturn;
	
	public long songhuotime;
	public Shop shop;

	/** 下单用户id */
	public String uid;
	public String shopid;

	/**
	 * Held as a string here, unlike the int gold in Order.
	 */
	public String gold;

	/**
	 * Not initialized here, so it is null until assigned.
	 */
	public List<OrderDetailGoodsEntity> list;
	public UserAdressEntity address;

	/**
	 * Returns the field itself, not a copy, so changes made through it show in this order.
	 */
	public List<OrderDetailGoodsEntity> getList() {
		return list;
	}

}
