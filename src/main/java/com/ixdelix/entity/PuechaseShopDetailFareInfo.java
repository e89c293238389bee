package com.ixdelix.entity;

import java.io.Serializable;

/** 商家 配送方式 实体类*/
public class PuechaseShopDetailFareInfo implements Serializable {

	/**
	 * selected is a string holding 0 or 1 while type is an int; compare selected as text.
	 */
	private static final long serialVersionUID = 8152299525566764346L;

	/**商家基础配送费用id （0为商家默认配送费用）*/
	public String id;
	/**商家基础配送费用名字 */
	public String content;
	/** 满免的低消*/
	public double price;
	/** 配送半径*/
	public String distance;
	/** 基础运费*/
	public double farefee;
	/** 单件递增运费*/
	public double perdan;
	/** 商家id值*/
	public String shopid;
	/** 0 为商家默认配送费用*/
	public int type;
	/** 默认为0 选配送费用时 selected=1*/
	public String selected;

	

	
}
