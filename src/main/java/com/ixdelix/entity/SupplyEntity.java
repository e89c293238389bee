/*
 * Models a supply or demand post with its author, pictures, location and collection state. Both
 * picList and picString are annotated with the JSON name picture. getInfo builds only a partial
 * entity from a short JSON object.
 */
package com.ixdelix.entity;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

public class SupplyEntity implements Serializable {

	private static final long serialVersionUID = 1L;
	public int id;//供应信息id
	public String uid;//供应信息发布者的账号
	public String content;//供应信息标题
	public String title; //详述
	public long createtime;//供应信息发布时间
	public User user; //发布者
	public String contact;//联系方式
	@JSONField(name = "picture")
	public List<Picture> picList;//供应图片
	public int cateid;//产品分类，默认为1：供应，2：求购，3：找人
	public int type;//默认为1，面向社区的发布，2为广场的供求，介绍可为0
	public int iscollect;//是否已经收藏
	public String collecttime;
	public String collectid;
	public int communityid;
	/**
	 * Shares the picture JSON name with picList; getInfo fills this field from the logo key
	 * instead.
	 */
	@JSONField(name = "picture")
	public String picString;
	public int cityshow;
    public int browseCount;
    public double lng;
    public double lat;
    public String address;
    public int identity;
	
	/**
	 * 从简要的 JSON（id、name、logo）解析出供应信息
	 */
	public static SupplyEntity getInfo(String json) {
		try {
			// Null or empty input returns null before any parsing.
			if (TextUtils.isEmpty(json))
				return null;
			SupplyEntity entity = new SupplyEntity();
			JSONObject object = JSONObject.parseObject(json);
			// Maps name into content and logo into picString. Every other field keeps its default,
			// and id is 0 when the key is missing.
			entity.id = object.getIntValue("id");
			entity.content = object.getString("name");
			entity.picString = object.getString("logo");
			return entity;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

}
