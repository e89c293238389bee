/*
 * Bean for a chat user, built from JSON or by setters; a missing "uid", "name" or "head" reads as
 * "" through optString. An "extend" that is missing or JSON null keeps the empty default, while an
 * object is stored as its JSON text and is not parsed into a map here.
 */
package com.cynora.thinkchatsdk.entity;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 用户：{"uid":"..","name":"..","head":"..","extend":{..}}
 */
public class TCUser implements Serializable {
	private static final long serialVersionUID = -4684135468413L;

	private String mUserID = "";
	private String mName = "";
	private String mHead = "";
	private String mExtendStr = "";

	public TCUser() {
	}

	public TCUser(JSONObject obj) {
		mUserID = obj.optString("uid");
		mName = obj.optString("name");
		mHead = obj.optString("head");
		if (!obj.isNull("extend")) {
			mExtendStr = obj.optString("extend");
		}
	}

	public String getUserID() {
		return mUserID;
	}

	public void setUserID(String id) {
		mUserID = id;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	public String getHead() {
		return mHead;
	}

	public void setHead(String head) {
		mHead = head;
	}

	public String getExtendStr() {
		return mExtendStr;
	}

	public void setExtendStr(String str) {
		mExtendStr = str;
	}
}
