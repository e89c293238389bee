/*
 * Holds one product's full detail record as public fields for fastjson to map, with the
 * annotations on detailUrl and comment renaming their JSON keys. It nests other entities for specs
 * (size), gallery pictures, shop info, a price set, two offer blocks, comments and related items
 * (like). Most prices are kept as strings, while saleprice, memberprice and integral are doubles,
 * so callers parse the string prices themselves.
 */
package com.ixdelix.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GoodsDetailEntity implements Serializable {
	private static final long serialVersionUID = 3717144630259447713L;
	public String id;
	public String goods_id;
	public String name;
	public String normal_price;
	public String special_price;
	public String first_price;
	public String member_price;
	public String logo;
	public String description;
	/**
	 * The JSON key "detail" fills detailUrl, so renaming the Java field leaves the wire name
	 * unchanged.
	 */
	@JSONField(name = "detail")
	public String detailUrl;
	public String okcount;
	public String cartcount;
	public int cart_count;
	public int totalcount;
	public String brandid;
	public String cateid;
	public String shop_id;
	public String rewardid;
	/** 是否点赞过 */
	public int isreward;
	/** 1 为秒杀商品 */
	public int is_special;
	public int is_self;

	public String sale_service;
	public String parameters;
	/** 商品规格 */
	public ArrayList<GoodsDetailBrandsEntity> size;
	/** 库存 */
	public int stock;

	public double saleprice;
	public double memberprice;
	
	/** 定位后商品卖家距离 */
	public String distance;
	
	public double integral;

	public GoodsMergeDistanceEntity pindan_distance;
	public boolean isShowOperateLayout;
	public String currentsize;
	/** 初始选中商品型号 0 == 上面的数组的第一个 */
	public int checkedPriceIndex = 0;
	public GoodsDetailPindanEntity pindan_info;
	public GoodsDetailPindanEntity special_info;
	public String fare;
	public ArrayList<Picture> gallery;

	public String compare_desc;
	public String compare_url;
	public int iscollection;
	public int gold;
	public int is_close;
	public int status;
	public int isfreeship;// 是否免运费(0-不免，1-免))
	public Shop shop_info;
	public Float okrate;
	public int pindan_area;
	public int special_area;
	public int free_area;
	public int friendcount;
	public GoodsPrice price;
	
	/**
	 * The JSON key "commentList" fills comment, so the key and the field name differ.
	 */
	@JSONField(name = "commentList")
	public java.util.List<GoodsCommentEntity> comment;
	public int false_salescount;
	public int salescount;
	public int count;
	
	public int isModify;
	
	public java.util.ArrayList<GoodsDetailLikeEntity> like;
}
