/*
 * Bean for one conversation entry, set field by field through setters rather than from JSON. The
 * extension is stored only as text: setExtendMap serializes a map into it, and getExtendMap parses
 * it back through TCMessageTable.toMap. That text is therefore the single source for both forms.
 */
package com.cynora.thinkchatsdk.entity;

import java.io.Serializable;
import java.util.HashMap;

import com.cynora.thinkchatsdk.DB.TCMessageTable;

import org.json.JSONObject;

/**
 * 会话：一个私聊对象（chatType 100）、群（200）或临时聊天（300）。
 * 最后一条消息和未读数由会话表查询时从消息表取得。
 */
public class TCSession implements Serializable {
	private static final long serialVersionUID = -6841354654684L;

	private String mFromId = "";
	private int mChatType;
	private String mSessionName = "";
	private String mSessionHead = "";
	private String mSessionExtendStr = "";
	private String mSessionContent = "";
	private long mLastMessageTime;
	private int mUnreadCount;
	private int is_top;
	private int getmsg;
	private TCMessage mTCMessage;

	public String getFromId() {
		return mFromId;
	}

	public void setFromId(String fromId) {
		mFromId = fromId;
	}

	public int getChatType() {
		return mChatType;
	}

	public void setChatType(int chatType) {
		mChatType = chatType;
	}

	public String getSessionName() {
		return mSessionName;
	}

	public void setSessionName(String name) {
		mSessionName = name;
	}

	public String getSessionHead() {
		return mSessionHead;
	}

	public void setSessionHead(String head) {
		mSessionHead = head;
	}

	/**
	 * Same effect as setSessionHead; both write mSessionHead.
	 */
	public void setmSessionHead(String head) {
		mSessionHead = head;
	}

	public String getSessionExtendStr() {
		return mSessionExtendStr;
	}

	public void setSessionExtendStr(String str) {
		mSessionExtendStr = str;
	}

	/**
	 * 以键值设置扩展字段，保存为 JSON 文本
	 */
	public void setExtendMap(HashMap<String, String> map) {
		// A null or empty map leaves the current extension text as it was rather than clearing it.
		// A map {k=v} becomes {"k":"v"}.
		if (map != null && !map.isEmpty()) {
			mSessionExtendStr = new JSONObject(map).toString();
		}
	}

	/**
	 * 扩展字段的键值；扩展字段不是 JSON 对象时为空
	 */
	public HashMap<String, String> getExtendMap() {
		// Because only the text is kept, changes made to the returned map are not saved until the
		// map is passed back through setExtendMap.
		return TCMessageTable.toMap(mSessionExtendStr);
	}

	public String getSessionContent() {
		return mSessionContent;
	}

	public void setSessionContent(String content) {
		mSessionContent = content;
	}

	public long getLastMessageTime() {
		return mLastMessageTime;
	}

	public void setLastMessageTime(long time) {
		mLastMessageTime = time;
	}

	public int getUnreadCount() {
		return mUnreadCount;
	}

	public void setUnreadCount(int count) {
		mUnreadCount = count;
	}

	public int getIs_top() {
		return is_top;
	}

	public void setIs_top(int isTop) {
		is_top = isTop;
	}

	public int getGetmsg() {
		return getmsg;
	}

	public void setGetmsg(int getmsg) {
		this.getmsg = getmsg;
	}

	public TCMessage getTCMessage() {
		return mTCMessage;
	}

	public void setTCMessage(TCMessage message) {
		mTCMessage = message;
	}
}
