package com.ixdelix.entity;

import java.util.List;

/**
 * 订单列表详情
 */
public class PurchaseOrderDetailEntity {
	/** 订单金币号 */
	public String id;
	/** 粮店订单号 */
	public String parentid;
	/** 订单创建时间 */
	public long createtime;
	/** 订单付款时间 */
	public long paytime;
	/** 订单收货时间 */
	public long receipttime;
	/** 订单发货时间 */
	public long sendtime;
	/** 0：未确认 1：已确认 3：已发货 4：已收货 */
	public String status;
	/** 订单物流的单号 */
	public String sendnumber;
	/** 发票信息 json "":"" 表示入门发票 */
	public String invoice;
	/** 物流公司名称 */
	public String farename;
	/** 订单总价 */
	public double totalprice;
	/** 实际支付金额 */
	public double payprice;
	/** 支付方式 0是微信 1是支付宝 */
	public int payment;
	/** 消息 */
	public String message;
	/** 配送费 */
	public double fareprice;
	/** 0：未支付 1：已支付 */
	public int ispay;
	/** 0：未开餐 1：已开餐 */
	public String isworked;
	/**
	 * Times here are longs, but invoiceprice and isworked remain strings.
	 */
	public Shop shop;

	/** 下单用户id */
	public String uid;
	public String shopid;
	// 购物员信息
	public PurchaseShopper shopper;
	// 用户收货地址信息
	public UserAdressEntity address;
	// 发票金额
	public String invoiceprice;
	// 拼单id
	public String pindanid;
	// 拼单提示
	public String pindantip;
	// 收货修改系统时间
	public String receivtime;

	/**
	 * Items are PurchaseOrderDetailGoodsEntity, whose id is the cart id.
	 */
	public List<PurchaseOrderDetailGoodsEntity> list;

	/**
	 * Returns the field itself; null until assigned.
	 */
	public List<PurchaseOrderDetailGoodsEntity> getList() {
		return list;
	}

}
