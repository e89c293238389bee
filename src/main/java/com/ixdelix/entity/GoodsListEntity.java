/*
 * One product row for list screens, with several fields sharing each declaration. Prices are
 * doubles here, while the matching gold values are strings, and iscollection is a string in which
 * -1 means not collected.
 */
package com.ixdelix.entity;

import java.io.Serializable;

public class GoodsListEntity implements Serializable {
	public static final long serialVersionUID = 2177872108031133907L;
	public String id, goods_id, logo, name, count, gold;
	public double normal_price, first_price;
	public int false_salescount, salescount;

	public String shopcateid;
	public int is_close, isreward;
	public double saleprice, memberprice;
	public String description;
	public String cateid;
	/** 是否收藏商品 -1:者表示否 */
	public String iscollection;
	public int status, isfreeship;// 是否免运费(0-不免，1-免))
	public String totalcount;
	public String rewardid, collectid, shop_id, collecttime;
	/**
	 * Special and pindan prices each have a first-price variant, paired with the string gold
	 * fields declared on the next line.
	 */
	public double special_price, pindan_price, pindan_first_price, special_first_price;
	public String special_gold, pindan_gold, pindan_first_gold, special_first_gold;
	public int salescont;
	public int stock;
	public String pcateid;
	public String okcount;
	public double okrate;
	public String compare_url;
	public String compare_desc;
	/** 卖家距离 */
	public String distance;
	public double percentage;
	
}
