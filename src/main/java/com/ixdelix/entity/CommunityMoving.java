/*
 * Represents one feed entry as public fields that fastjson fills. @JSONField maps the keys "vote",
 * "filecontent" and "user" onto their fields. getInfo builds a partial instance from a JSON string
 * that keeps only the id, the name as content and the logo as picString.
 */
package com.ixdelix.entity;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

public class CommunityMoving implements Serializable{

	private static final long serialVersionUID = 1L;
	public String id;// :id，
	public String content;// :所属内容，
	public int type;// 动态类型（type:17 分享消息3、社群动态15、点赞16、通知18、投票19、抢红包20、会员红包21、任务红包22、拍视频红包23、邀请福利56、一元夺宝57、联盟商家活动58、攻略分享59、红包上报40、转账53、二维码转账25、取现（提现）24、退币26、福利社商家订单红包34、线下订单红包35、充值到柴台36、微信充值37、支付宝充值38、意见反馈60、二维码说明书62、合成视频红包64、系统升级消息69、现在好友请求71、新启动app优惠券791），
	public int communityid;// :动态所属社群id，
	public int praiseCount;// :点赞数，
	public int ispraise;// :是否点赞（0=未，1=已），
	public int browseCount;// :浏览量，
	public long createtime;// :创建时间，
	public String picString;// :封面图，
	public String rootid;// :父级动态id，
	public int commentCount;// 评论数
	public String uid;// : 所属用户id
	public int cityid;//": 所属城市id ，
	public String collectid;//" : 收藏主键id ， 
	public int iscollection;//":0:未收藏，1:已收藏 ，
	public String collecttime;//" : 收藏时间（时间戳） ， 
	public String distance;//" : 距离（单位m） ，
	public double lat;//": 直接优先OR坐标真实纬度 ，
	public double lng;//": 真实经度 ， 
	public String address;//": 地址 ， 

	public boolean isGrab;// 是否抢过领取的红包(0=未领取，1=已领取)
	public boolean isEnd;// 是否全部抢完
	@JSONField(name="vote")
	public Vote vote;// ":  投票表主键id，
	public int ishavevote;//": -1未过期，0过期，1参与过，—-表示是否可以投票（type==19的时候只有一次）,
	public int isvote;//": -1不允许添加修改，1;允许添加修改,
	public Object other;

	public int redPaperType;// 12 幸运红包 13均分红包 17.口令红包 15社群动态20会员红包21任务红包22拍视频红包
	/**
	 * The JSON key "filecontent" lands in picList, so the field name differs from the key.
	 */
	@JSONField(name="filecontent")
	public List<Picture> picList;
	public List<Video> video;
	@JSONField(name="user")
	public User user;

	public CommunityMoving() {
	}

	/**
	 * Sets only createtime; every other field keeps its default.
	 */
	public CommunityMoving(long createtime) {
		this.createtime = createtime;
	}

	/**
	 * Returns null for null or empty input and on any parse failure. It reads id as a string,
	 * unlike ActivityEntity.getInfo, which reads an int. Example:
	 * {"id":"a1","name":"Hi","logo":"p.png"} gives id "a1", content "Hi", picString "p.png", and
	 * type 0.
	 */
	public static CommunityMoving getInfo(String json) {

		CommunityMoving unit = null;
		try {
			if (TextUtils.isEmpty(json))
				return null;
			unit = new CommunityMoving();
			JSONObject object = JSONObject.parseObject(json);
			unit.id = object.getString("id");
			unit.content = object.getString("name");
			unit.picString = object.getString("logo");
		} catch (Exception e) {
			e.printStackTrace();
			// Drops the partial object so callers receive either null or a filled instance.
			unit = null;
		}
		return unit;
	}
}
