/*
 * Turns a send-result JSON reply into a status and a message: "state" becomes a TCState, and
 * "data" goes through TCMessage's JSONObject constructor. Each stays null when its key is missing
 * or null.
 */
package com.cynora.thinkchatsdk.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息发送结果实体类
 */
public class TCMessageResult implements Serializable {

	private static final long serialVersionUID = -1436465487871L;

	public TCState mState;// 状态信息
	public TCMessage mMessageInfo;// 消息实体

	public TCMessageResult(String json) {
		try {
			JSONObject obj = new JSONObject(json);
			if (!obj.isNull("state"))
				this.mState = new TCState(obj.getJSONObject("state"));
			if (!obj.isNull("data"))
				this.mMessageInfo = new TCMessage(obj.getJSONObject("data"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
