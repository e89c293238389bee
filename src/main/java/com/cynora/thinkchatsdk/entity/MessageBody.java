/*
 * Holds the extension data every message body carries, as a text and as a string map. The two
 * forms are set independently, so writing one does not update the other.
 */
package com.cynora.thinkchatsdk.entity;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 消息体基类：每种消息体都带一个扩展字段（bodyextend），文本和键值两种形式
 */
public abstract class MessageBody implements Serializable {
	private static final long serialVersionUID = -2135468413541L;

	private String mExtendStr = "";
	private HashMap<String, String> mExtendMap = new HashMap<String, String>();

	public String getExtendStr() {
		return mExtendStr;
	}

	public void setExtendStr(String str) {
		mExtendStr = str;
	}

	public HashMap<String, String> getExtendMap() {
		return mExtendMap;
	}

	public void setExtendMap(HashMap<String, String> map) {
		mExtendMap = map;
	}
}
