/*
 * Posted item with user, pictures, timing and location fields, built by getInfo from a JSON string
 * with fastjson. getInfo copies only a subset of keys by hand, so fields such as distance,
 * address, lat and lng keep their defaults. It returns null for empty input or for any parse
 * failure.
 */
package com.ixdelix.entity;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.List;

public class HomeGoodsEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	public int id;
	public String uid;
	public String distance;
	/** 内容 */
	public String content;
	public String title;
	public int count;
	public int iscollect;
	public User user;
	public long start;
	public long closedate;
	public long end;
	public int isjoin;
	public String signup;
	public int cityshow;
	
	public long createtime;
	public int communityid;

	public String address;

	public int cateid;

	public double lat;

	public double lng;

	public String limitcount;
	
	public List<Picture> picture;
	
	public static HomeGoodsEntity getInfo(String jsonStr) {
		try {
			if (TextUtils.isEmpty(jsonStr))
				return null;
			HomeGoodsEntity fabuGoodsEntity = new HomeGoodsEntity();
			JSONObject jsonObject = JSONObject.parseObject(jsonStr);
			// getIntValue and getLongValue give 0 for a missing key, so absent numbers read as 0
			// instead of failing.
			fabuGoodsEntity.id = jsonObject.getIntValue("id");
			fabuGoodsEntity.uid = jsonObject.getString("uid");
			fabuGoodsEntity.content = jsonObject.getString("content");
			// The nested array is read back out as text and then parsed into Picture objects.
			fabuGoodsEntity.picture = JSONArray.parseArray(jsonObject.getString("picture"), Picture.class);
			fabuGoodsEntity.title = jsonObject.getString("title");
			fabuGoodsEntity.count = jsonObject.getIntValue("count");
			fabuGoodsEntity.start = jsonObject.getLongValue("start");
			fabuGoodsEntity.closedate = jsonObject.getLongValue("closedate");
			fabuGoodsEntity.end = jsonObject.getLongValue("end");
			fabuGoodsEntity.isjoin = jsonObject.getIntValue("isjoin");
			fabuGoodsEntity.iscollect = jsonObject.getIntValue("iscollect");
			fabuGoodsEntity.user = JSONObject.parseObject(jsonObject.getString("user"), User.class);
			return fabuGoodsEntity;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
