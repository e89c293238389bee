/*
 * Plain record of an order's delivery fee, giving the fee id, the fee amount as a string and the
 * shop id.
 */
package com.ixdelix.entity;

/** 订单评论外卖费用 实体类 */
public class OrderCommentFeeEntity {

	public String fareid;
	public String farefee;
	public String shopid;

}
