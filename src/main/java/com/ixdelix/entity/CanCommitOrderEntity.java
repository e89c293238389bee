package com.ixdelix.entity;

public class CanCommitOrderEntity {
	   public String id;//":  商品订单id（只有兑换券不等于0），可以根据id判断兑换券或普通商品
	   public String name;//": "云朵被子",
	   public int okcount;//": 4, 商品好评
	   /**
	    * okrate is a percentage: 99 means 99 percent, not 0.99.
	    */
	   public double okrate;//": 99,   好评率
	   public double price;//": "12.00", 消费现金
	   public int gold;//赠送柴值
	   public String totalcount;//": 5, 商品总评
	   public String goods_id;//": 6,
	   public String logo;//": "商品图片",
	   public String commentid;//":评论id；
}
