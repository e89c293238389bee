package com.ixdelix.entity;

import java.io.Serializable;

/** 外卖点餐 促销实体类*/
public class PurchaseShopDetailPromotionInfo implements Serializable {

	/**
	 * Counts mix types: impos_num and discount are ints, while buy_num, beleft_num and the sales
	 * values are strings; parse before comparing.
	 */
	private static final long serialVersionUID = 8261072735961799320L;

	/** 活动ID*/
	public String id;
	/** 商品ID*/
	public String goodsid;
	/** 商家ID*/
	public String shopid;
	/** 活动可购买件数*/
	public String buy_num;
	/** 剩余件数*/
	public String beleft_num;
	/** 限购件数  默认为0：表示不限制*/
	public int impos_num;
	/** 销售价格*/
	public String sales_total;
	/**
	 *  销售件数
	 */
	public String sales_intro;
	/**
	 * 折扣价 默认为0
	 */
	public int discount;
	/**
	 * 1:促销，注意：一般商品，团购商品  2:团购 3:拼单活动 ,4秒杀商品
	 */
	public int type;
	/**
	 * 开始时间
	 */
	public long startime;
	/**
	 * 结束时间
	 */
	public long endtime;
	/**
	 * 发布时间
	 */
	public long pubtime;
	public String invalid;

	

}
