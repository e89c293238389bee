/*
 * Describes a goods item chosen for sending to friends and converts it to and from JSON with
 * fastjson, which maps JSON keys directly onto the public fields.
 */
package com.ixdelix.entity;

import android.util.Log;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

public class SendGoodsToFriendsEntity implements Serializable {
	private static final long serialVersionUID = -7552365481068267463L;
	public String id;
	public String name;
	public String logo;
	public int isreward; // 是否有奖励
	public int checkedPriceIndex; // 选择的价格
	/**
	 * Returns null after printing the stack trace when parsing throws, so callers must check the
	 * result.
	 */
	public static SendGoodsToFriendsEntity getInfo(String json) {
		try {
			return JSONObject.parseObject(json, SendGoodsToFriendsEntity.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static String getInfo(SendGoodsToFriendsEntity info) {
		// Logs the serialized text under the tag json before returning it.
		String json = JSONObject.toJSON(info).toString();
		Log.e("json", json);
		return json;
	}
}
