/*
 * Holds one activity as public fields that can be serialized. Its getInfo factory builds a partial
 * instance from a JSON string and sets only id, content and piclogo; every other field keeps its
 * default zero, false or null.
 */
package com.ixdelix.entity;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.List;

public class ActivityEntity implements Serializable{

	private static final long serialVersionUID = 1L;

	public int id;// " :福利社活动id ，
	public String uid;// " : 活动发起人uid ， 
	  public int communityid;// " : 所属社群id ， 
	  public String content;// " : 介绍 ， 
	  public String piclogo; //": 列表封面图 ， 
	    public int count;//" : 总参与人数 ， 
	    public String address;// " : 举办地点 ， 
	    public double lat;// " : 地理坐标 ， 
	    public double lng;// " : 地理坐标 ， 
	    public long start;//" : 活动开始时间（时间戳 ， 
	    public long end;//" : 结束时间（时间戳） ， 
	    public String title;// " : 标题 ， 
	    public String limitcount;//" : 参与限制 0为不限制 ， 
	    public long closedate;//" : 停止报名时间（时间戳） ， 
	    public String collectid;//" : 收藏主键id ，
	    public int iscollect;//":0:未收藏，1:已收藏，
	    public String collecttime;//" : 收藏时间（时间戳） ， 
	    public String distance;//" : 距离（单位m） ， 
	    public String signup;//" : 我的报名id ， 
	    public User user;// " : 创建人 ， 
	    public List<Picture> picture;//A列表相册 ， 
	    public long createtime;	
	    public int cityshow;//同城范围;
	    public int cateid;//判断固定范围（是否要圈联盟商家）
	    public int isjoin;//":  结束参加活动 ，0=未参加，1=已参加   
       /**
        * Returns null for null or empty input, or when parsing throws. Otherwise reads key "id"
        * with getIntValue, which gives 0 when the key is absent, "name" into content and "logo"
        * into piclogo. Example: {"id":5,"name":"Run","logo":"a.png"} gives id 5, content "Run",
        * piclogo "a.png", and title still null.
        */
       public static ActivityEntity getInfo(String json) {
		
		ActivityEntity unit = null;
		try {
			if (TextUtils.isEmpty(json))
				return null;
			unit = new ActivityEntity();
			JSONObject object = JSONObject.parseObject(json);
			unit.id = object.getIntValue("id");
			unit.content = object.getString("name");
			unit.piclogo = object.getString("logo");
		} catch (Exception e) {
			e.printStackTrace();
			// Resets to null so a half-filled object never reaches the caller after a failure.
			unit = null;
		}
		return unit;
	}
}
