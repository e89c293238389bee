package com.ixdelix.entity;

import java.io.Serializable;

/**
 * Exchange goods item. gold counts coins as an int, while saleprice is a decimal price.
 */
public class ExchangeGoods implements Serializable{

	private static final long serialVersionUID = 1L;

	public int id;//": 序号,

    public String name;//": "名称",

    public String pic;//": "图片",
	
	public String description;//": "介绍",

	public int gold;//": 泡币数,

	public int shopid;//": 商户,

	public double saleprice;//": 价格,
	
	public int sellcount;//": 销量,
	
	public int stock;//": 库存量,
	
	public long createtime;//": 创建时间,
	
	public int sumcount;//": 添加的总数量（总发行量）,
	
	public int status;//": 上下架状态,

}
