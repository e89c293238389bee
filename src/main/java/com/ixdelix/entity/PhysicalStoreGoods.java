package com.ixdelix.entity;

import java.io.Serializable;

/**
 * 某个商家全部的信息
 */
public class PhysicalStoreGoods implements Serializable {
	/**
	 * Same shop flags as NearlyOpenShopEntity, but lat and lng are doubles here and strings there;
	 * convert when moving values between them.
	 */
	private static final long serialVersionUID = 1L;
	/**店铺的ID*/
	public String id;
	/**店铺的名字*/
    public String name;
    /**洗衣店的的Logo*/
    public String logo;
    /**洗衣店的的经度*/
    public double lng;
    /**洗衣店的的维度*/
    public double lat;
    /**洗衣店的的地址*/
    public String address;
    /**洗衣店的的联系方式*/
    public String contact;
    /**洗衣店的的洗衣店的营业结束时间*/
    public String open_end_time;
    /**洗衣店的的洗衣店的营业开始时间*/
    public String open_start_time;
    /**洗衣店的的洗衣店的关店是否关店*/
    public int is_close;  // 0:不是关店 1：是关店
    /**洗衣店的的是否是会员*/
    public int is_member; // 0:不是会员 1：是会员
    /**是否是自提的*/
    public int is_selfsend;//0：不是1，是
    /**是否是多用的*/
    public int is_open_member;  // 0：非会员 1：会员
    public int is_noreason; //0：不是 1：无理由
    /**距离*/
    public String distance;
    public String uid;  //商家ID
    /**
     * Notice is Serializable, so this field does not block serializing the store.
     */
    public Notice notice;// 公告
    public int open_status;// 0=休息中  1=可点单
    public int membercount;
    public int is_follow;
    public int is_baoyou;

}
