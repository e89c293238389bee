/*
 * Checked exception that wraps a failed request's cause together with an int code; Utility.openUrl
 * sets that code to R.string.network_error.
 */
package com.ixdelix.net;

/**
 * 请求服务器失败；statusCode 是给用户看的说明文字的字符串资源
 */
public class LoveLifeException extends Exception {
	private static final long serialVersionUID = 1L;

	private final int mStatusCode;

	public LoveLifeException(int statusCode, Throwable cause) {
		super(cause);
		mStatusCode = statusCode;
	}

	public int getStatusCode() {
		return mStatusCode;
	}
}
