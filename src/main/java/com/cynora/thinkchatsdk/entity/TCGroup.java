/*
 * Maps a group's JSON record onto a Serializable bean, which can be built from a server response
 * or by hand and then read or changed through getters and setters. Every field starts at an empty
 * string or zero, and the JSON constructor overwrites all of them.
 */
package com.cynora.thinkchatsdk.entity;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 群组（也用于临时聊天）：
 * {"id":"..","name":"..","description":"..","logosmall":"..","logolarge":"..","uid":"创建者",
 * "uname":"创建者名称","createtime":毫秒,"role":0,"count":成员数,"getmsg":1,"isjoin":1}
 */
public class TCGroup implements Serializable {
	private static final long serialVersionUID = -8413546841354L;

	private String mGroupID = "";
	private String mGroupName = "";
	private String mGroupDescription = "";
	private String mCreatorID = "";
	private String mCreatorName = "";
	private long mGroupCreateTime;
	private String mGroupLogoSmall = "";
	private String mGroupLogoLarge = "";
	private int mGroupRole;
	private int mGroupMenberCount;
	private int mGroupGetMsg;
	private int mGroupIsJoin;

	public TCGroup() {
	}

	/**
	 * Reads with the org.json opt methods, so a missing or mistyped key gives "" for text and 0
	 * for numbers instead of throwing. For example, {"id":"g1"} yields name "" and count 0. The
	 * creator fields come from "uid" and "uname". obj must not be null.
	 */
	public TCGroup(JSONObject obj) {
		mGroupID = obj.optString("id");
		mGroupName = obj.optString("name");
		mGroupDescription = obj.optString("description");
		mCreatorID = obj.optString("uid");
		mCreatorName = obj.optString("uname");
		mGroupCreateTime = obj.optLong("createtime");
		mGroupLogoSmall = obj.optString("logosmall");
		mGroupLogoLarge = obj.optString("logolarge");
		mGroupRole = obj.optInt("role");
		mGroupMenberCount = obj.optInt("count");
		mGroupGetMsg = obj.optInt("getmsg");
		mGroupIsJoin = obj.optInt("isjoin");
	}

	public String getGroupID() {
		return mGroupID;
	}

	public void setGroupID(String id) {
		mGroupID = id;
	}

	public String getGroupName() {
		return mGroupName;
	}

	public void setGroupName(String name) {
		mGroupName = name;
	}

	public String getGroupDescription() {
		return mGroupDescription;
	}

	public void setGroupDescription(String description) {
		mGroupDescription = description;
	}

	public String getCreatorID() {
		return mCreatorID;
	}

	/**
	 * Setter and getter names differ here: getCreatorID pairs with setGroupCreatorID, and
	 * getCreatorName pairs with setGroupCreatorName.
	 */
	public void setGroupCreatorID(String id) {
		mCreatorID = id;
	}

	public String getCreatorName() {
		return mCreatorName;
	}

	public void setGroupCreatorName(String name) {
		mCreatorName = name;
	}

	public long getGroupCreateTime() {
		return mGroupCreateTime;
	}

	public void setGroupCreateTime(long time) {
		mGroupCreateTime = time;
	}

	public String getGroupLogoSmall() {
		return mGroupLogoSmall;
	}

	public void setGroupLogoSmall(String logo) {
		mGroupLogoSmall = logo;
	}

	public String getGroupLogoLarge() {
		return mGroupLogoLarge;
	}

	public void setGroupLogoLarge(String logo) {
		mGroupLogoLarge = logo;
	}

	public int getGroupRole() {
		return mGroupRole;
	}

	public void setGroupRole(int role) {
		mGroupRole = role;
	}

	public int getGroupMenberCount() {
		return mGroupMenberCount;
	}

	public void setGroupMenberCount(int count) {
		mGroupMenberCount = count;
	}

	public int getGroupGetMsg() {
		return mGroupGetMsg;
	}

	public void setGroupGetMsg(int getMsg) {
		mGroupGetMsg = getMsg;
	}

	public int getGroupIsJoin() {
		return mGroupIsJoin;
	}

	public void setGroupIsJoin(int isJoin) {
		mGroupIsJoin = isJoin;
	}
}
