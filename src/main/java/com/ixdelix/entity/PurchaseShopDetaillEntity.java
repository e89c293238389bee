package com.ixdelix.entity;

/** 外卖点餐 购物车实体类 */
public class PurchaseShopDetaillEntity {
	/**
	 * Not Serializable, though the fare it holds is; lat and lng are doubles, unlike the string
	 * pair in NearlyOpenShopEntity.
	 */
	public String logo;
	/** 商家id 几个优惠券可用 */
	public String id;
	/** 商家名称 */
	public String name;
	/** 商家姓名 用于联系 */
	public String contact;
	/** 关于分类new ,hot,crazy,surprise */
	public int type;
	/** 店铺类型new ,hot,crazy,surprise */
	public String typetext;
	/** logoadlarge---500x500----logoad------200x200 */
	public String logoad;
	/** 大图 */
	public String logoadlarge;
	/** logolarge-----300x300-------logo------96x96 */
	public String logolarge;
	/** 店铺描述 */
	public String description;
	/** 店铺地址 */
	public String address;
    /**洗衣店的的经度*/
    public double lng;
    /**洗衣店的的维度*/
    public double lat;
    /** 外卖费用配送基础信息*/
    public PuechaseShopDetailFareInfo fare;
    /** 是否收藏 0:否 1:是 */
    public int iscollect;
    /** 拼单规则*/
    public String pindantext;

}
