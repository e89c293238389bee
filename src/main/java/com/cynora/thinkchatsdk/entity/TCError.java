/*
 * Plain holder of an error code and message, passed to failure callbacks such as onLoginFailed.
 */
package com.cynora.thinkchatsdk.entity;

import java.io.Serializable;

/**
 * 错误信息：错误码和错误说明
 */
public class TCError implements Serializable {
	private static final long serialVersionUID = -6465431684561L;

	public int errorCode;
	public String errorMessage = "";
}
