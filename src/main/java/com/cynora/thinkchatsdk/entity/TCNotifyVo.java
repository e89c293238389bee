/*
 * Builds a notification from its pushed JSON, unpacking the nested user and room into TCUser and
 * TCGroup and copying their ids into mUserId and mRoomID. The extension is kept both as text and
 * as a string map, and setExtendStr and setmExtendMap each rebuild the other form from the one
 * they are given. mNotifyReadState and isChecked are not read from JSON and start at 0 and false.
 */
package com.cynora.thinkchatsdk.entity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通知（好友申请、入群申请、审核结果等），由聊天服务器推送：
 * {"id":"..","type":10001,"content":"..","time":毫秒,"processed":0,
 * "user":{TCUser},"room":{TCGroup},"extend":{..}}
 */
public class TCNotifyVo implements Serializable {
	private static final long serialVersionUID = -3541354687684L;

	private String mNotifyID = "";
	private int mType;
	private String mContent = "";
	private String mUserId = "";
	private String mRoomID = "";
	private long mTime;
	private int mProcessed;
	private int mNotifyReadState;
	private String mExtendStr = "";
	private HashMap<String, String> mExtendMap = new HashMap<String, String>();
	private TCUser mUser;
	private TCGroup mRoom;
	// 列表中是否选中（删除用）
	public boolean isChecked;

	public TCNotifyVo() {
	}

	public TCNotifyVo(JSONObject obj) {
		mNotifyID = obj.optString("id");
		mType = obj.optInt("type");
		mContent = obj.optString("content");
		// A missing "time" is replaced by the clock at parse time, not by 0.
		mTime = obj.optLong("time", System.currentTimeMillis());
		mProcessed = obj.optInt("processed");
		JSONObject user = obj.optJSONObject("user");
		if (user != null) {
			mUser = new TCUser(user);
			mUserId = mUser.getUserID();
		}
		JSONObject room = obj.optJSONObject("room");
		if (room != null) {
			mRoom = new TCGroup(room);
			mRoomID = mRoom.getGroupID();
		}
		// isNull is true both for a missing key and for JSON null. An "extend" object arrives
		// through optString as its JSON text, which starts with "{" and so is also parsed into the
		// map.
		if (!obj.isNull("extend")) {
			setExtendStr(obj.optString("extend"));
		}
	}

	public String getNotifyID() {
		return mNotifyID;
	}

	public void setNotifyID(String id) {
		mNotifyID = id;
	}

	public int getType() {
		return mType;
	}

	public void setType(int type) {
		mType = type;
	}

	public String getContent() {
		return mContent;
	}

	public void setContent(String content) {
		mContent = content;
	}

	public String getUserId() {
		return mUserId;
	}

	public void setUserId(String userId) {
		mUserId = userId;
	}

	public String getRoomID() {
		return mRoomID;
	}

	public void setRoomID(String roomID) {
		mRoomID = roomID;
	}

	public long getTime() {
		return mTime;
	}

	public void setTime(long time) {
		mTime = time;
	}

	public int getProcessed() {
		return mProcessed;
	}

	public void setProcessed(int processed) {
		mProcessed = processed;
	}

	public int getNotifyReadState() {
		return mNotifyReadState;
	}

	public void setNotifyReadState(int state) {
		mNotifyReadState = state;
	}

	public TCUser getUser() {
		return mUser;
	}

	public void setUser(TCUser user) {
		mUser = user;
	}

	public TCGroup getRoom() {
		return mRoom;
	}

	public void setRoom(TCGroup room) {
		mRoom = room;
	}

	public String getExtendStr() {
		return mExtendStr;
	}

	/**
	 * 设置扩展字符串，是 JSON 对象时同时填充键值
	 */
	public void setExtendStr(String str) {
		mExtendStr = str;
		// The map is replaced, not merged, so keys from an earlier extension do not survive. Text
		// that is null or does not start with "{" leaves the map empty; for example, "vip" gives
		// no keys.
		mExtendMap = new HashMap<String, String>();
		if (str == null || !str.startsWith("{")) {
			return;
		}
		try {
			JSONObject obj = new JSONObject(str);
			Iterator<String> iter = obj.keys();
			while (iter.hasNext()) {
				String key = iter.next();
				mExtendMap.put(key, obj.getString(key));
			}
		} catch (JSONException e) {
			// A parse error is only logged, and any keys copied before it stay in the map.
			e.printStackTrace();
		}
	}

	public HashMap<String, String> getExtendMap() {
		return mExtendMap;
	}

	public void setmExtendMap(HashMap<String, String> map) {
		mExtendMap = map;
		// A null map stores "" as text; otherwise a map such as {a=1} is stored as {"a":"1"}.
		mExtendStr = map == null ? "" : new JSONObject(map).toString();
	}
}
