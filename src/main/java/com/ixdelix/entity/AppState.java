/*
 * Reads the state part of a server reply into a code and a message. The org.json constructor pulls
 * the state field out as text and hands it to the string constructor, which parses it with
 * fastjson. A null reply, a missing state, empty text or a parse failure all leave code at -1 and
 * errorMsg null. group is filled only through its setter.
 */
package com.ixdelix.entity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * 服务器回复的 state 部分：{"state":{"code":0,"msg":".."},"data":..}；code 0 为成功，
 * 否则 errorMsg 是服务器给的原因
 */
public class AppState implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * -1 means no code was read, so a caller testing for 0 treats an unparsed reply as a failure.
	 */
	public int code = -1;
	@JSONField(name = "msg")
	public String errorMsg;
	/** 建群接口把建好的群放在 data 里 */
	private Group group;

	public AppState() {
	}

	/**
	 * 从整个回复里取 state
	 */
	public AppState(org.json.JSONObject result) {
		this(result == null ? null : result.optString("state", null));
	}

	/**
	 * 从 state 的 JSON 文本读取；文本为空或不是 JSON 时 code 保持 -1
	 */
	public AppState(String state) {
		if (state == null || state.length() == 0) {
			return;
		}
		try {
			JSONObject obj = JSON.parseObject(state);
			if (obj != null) {
				// A missing code key stays -1 instead of getIntValue's default of 0, so a state
				// such as {"msg":"x"} is not taken as success.
				code = obj.containsKey("code") ? obj.getIntValue("code") : -1;
				errorMsg = obj.getString("msg");
			}
		} catch (Exception e) {
			// The error is only printed, and the object keeps whatever fields were set before the
			// failure.
			e.printStackTrace();
		}
	}

	public Group getGroup() {
		return group;
	}

	public void setGroup(Group group) {
		this.group = group;
	}
}
