package com.ixdelix.entity;

import java.io.Serializable;

/**
 * Notice implements Serializable, so a set notice field does not stop this entity from
 * serializing.
 */
public class NearlyOpenShopEntity implements Serializable{
	private static final long serialVersionUID = 6581476529927649580L;

    public String logo;
    public String replaceAdreess;
    /**
     * lat and lng are strings here; parse them before any distance math.
     */
    public String lat;
    public String lng;
    public String name;
    public String address;
    public String contact;
    public String id;
    public String distance;
    public int is_noreason;// 是否提供无条件退货 0：不提供 1：提供
    public int is_selfsend;// 是否提供自提 0：不提供 1：提供
    public int is_close;// 是否关店 0：不关店 1：关店
    public String open_start_time;// 营业开始时间
    public String open_end_time;// 营业结束时间
    public String uid; // 商家ID
    public int is_member;// 是否为会员 0：不是会员 1：是会员
    public int is_follow;
    public int open_status;// 0=休息中  1=可点单
    public int is_open_member;
    public int is_baoyou;
    public int membercount;
    public Notice notice;
    public int select;
}
