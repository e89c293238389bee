/*
 * Describes a coupon as a serializable record with public fields. A static parser builds a partial
 * instance from a JSON string using fastjson.
 */
package com.ixdelix.entity;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.List;

public class NearlyShopConpusEntity  implements Serializable {
	private static final long serialVersionUID = 6437148926537868448L;
    public String id;
    public String title;
    public String content;
    public String image;
    public long createtime;
    public String totalnumber; // 会员是无上限的，可以传值-1
    public String uid;
    public String shopid;
    public String type;
    public String isuse; // 0:优惠券没过期 1:优惠券已过期
    public String usenumber;
    public double lat;
    public double lng;
    public String distance;
    public List<Shop> shop;
    public User user;
    public String cardnumber;
    public String imagelarge;
    public long usetime;
    public long endtime;
    public int isrob;//0：不需要领取,1：需要领取
    public String price;
	/**
	 * Returns null for a null or empty string, and also for any exception during parsing after
	 * printing its stack trace. Otherwise it fills only id, content and image, and every other
	 * field keeps its Java default.
	 */
	public static NearlyShopConpusEntity getInfo(String jsonstr) {
		try {
			if (TextUtils.isEmpty(jsonstr)) {
				return null;
			}
			NearlyShopConpusEntity shopConpus = new NearlyShopConpusEntity();
			JSONObject json = JSONObject.parseObject(jsonstr);
			shopConpus.id = json.getString("id");
			// The JSON key name goes into content rather than title, so title stays null after
			// parsing.
			shopConpus.content = json.getString("name");
			shopConpus.image = json.getString("logo");
			return shopConpus;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
