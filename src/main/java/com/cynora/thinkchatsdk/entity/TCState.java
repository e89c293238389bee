/*
 * Status of a server reply: code stays -1 for a null object or a missing "code", and errorMsg
 * stays "" when "msg" is missing or JSON null.
 */
package com.cynora.thinkchatsdk.entity;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 服务器返回的状态：{"code":0,"msg":"..."}，code 为 0 表示成功
 */
public class TCState implements Serializable {
	private static final long serialVersionUID = -8461654984614L;

	public int code = -1;
	public String errorMsg = "";

	public TCState(JSONObject obj) {
		if (obj == null) {
			return;
		}
		code = obj.optInt("code", -1);
		if (!obj.isNull("msg")) {
			errorMsg = obj.optString("msg");
		}
	}
}
