package com.ixdelix.entity;

import java.io.Serializable;

/** 菜品加入他人拼单订单实体类*/
public class PurchaseJoinMergeEntity implements Serializable{
	
	private static final long serialVersionUID = 410854084316769580L;

	public int ispay; //0：未支付 1：已支付
	public int status; //0 拼单中 1 以合并
	/**
	 * Merged goods arrive as one string, not a list.
	 */
	public String goods; //合并商品
	public String totalprice; //支付费用
	public int isMerge; //0 第一次 1:拼过单了
	
	public long createtime; //拼单创建时间
	public String id; //拼单主表id
	public String parentid; //拼单父id
	public String uid; //拼单用户id
	public String orderid;
	public String shopid;
	/**
	 * address carries the full record while addressid holds only its id.
	 */
	public UserAdressEntity address; //用户地址
	public String addressid;  //用户地址id
	public String distance;  //距离
	public String username;
}
