/*
 * Models a shop record and converts it between JSON and objects. getInfo(String) copies a fixed
 * set of keys by hand, so logoad, logoadlarge, fans, type, is_open_member, is_selfsend, is_baoyou
 * and is_noreason keep their defaults after parsing. getInfo(Shop) instead serializes every public
 * field through fastjson and logs the result.
 */
package com.ixdelix.entity;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.List;

public class Shop implements Serializable {
    private static final long serialVersionUID = -9012787818691680502L;
    /**
     * Defaults to 0 when the lat or lng key is missing in getInfo(String).
     */
    public double lat;
	public double lng;
	public String address;
	public String contact;
	public String createtime;
	public String description;
	public String distance;
	public String membercount;
	public int is_noreason;
	public String parentid;
	public String username;
	public String categoryName;
	public String id;
	public String logo;
	public String logoad;
	public String logoadlarge;
	public int fans;
	public String name;
	public int type;
	public String uid;
	public int is_follow;
	public int iscollection;
	public int is_open_member;
	public int is_selfsend;
	/**
	 * Offer items for the shop, filled in getInfo(String) from the welfare JSON array.
	 */
	public List<VipWelfare> welfare;
	public String collectid;
	public String collecttime;
	public int is_baoyou;
	
	public static Shop getInfo(String json) {
        try {
            // Null or empty input returns null without attempting a parse.
            if (TextUtils.isEmpty(json))
                return null;
			Shop sp = new Shop();
			JSONObject obj = JSONObject.parseObject(json);
			sp.address = obj.getString("address");
			sp.contact = obj.getString("contact");
			sp.createtime = obj.getString("createtime");
			sp.description = obj.getString("description");
			sp.distance = obj.getString("distance");
			sp.membercount = obj.getString("membercount");
			sp.parentid = obj.getString("parentid");
			sp.username = obj.getString("username");
			sp.categoryName = obj.getString("categoryName");
			sp.id = obj.getString("id");
			// getDoubleValue and getIntValue give 0 for an absent key, while getString gives null.
			sp.lat = obj.getDoubleValue("lat");
			sp.lng = obj.getDoubleValue("lng");
			sp.logo = obj.getString("logo");
			sp.name = obj.getString("name");
			sp.is_follow = obj.getIntValue("is_follow");
			sp.collectid = obj.getString("collectid");
			sp.collecttime = obj.getString("collecttime");
			sp.iscollection = obj.getIntValue("iscollection");
			// The welfare value is read back as text and parsed again as a list of VipWelfare
			// objects.
			sp.welfare = JSONArray.parseArray(obj.getString("welfare"),VipWelfare.class);
			sp.uid = obj.getString("uid");
			return sp;
		} catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
	
	/**
	 * Serializes every public field, logs the text at error level under the tag json, and returns
	 * it.
	 */
	public static String getInfo(Shop info) {
        String json = JSONObject.toJSON(info).toString();
        Log.e("json", json);
        return json;
    }

}
