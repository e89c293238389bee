/*
 * Checked exception for failed requests, built from a message or from a wrapped cause.
 */
package com.cynora.thinkchatsdk.net;

/**
 * 网络请求失败（连接不上、超时、读写出错）
 */
public class ThinkchatException extends Exception {
	private static final long serialVersionUID = -5468413546841L;

	public ThinkchatException(String message) {
		super(message);
	}

	public ThinkchatException(Throwable cause) {
		super(cause);
	}
}
