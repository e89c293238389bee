/*
 * Single entry point for chat server requests: it adds the login uid and retries
 * SocketHttpRequester.post whenever it throws an IOException.
 */
package com.cynora.thinkchatsdk.net;

import android.text.TextUtils;

import com.cynora.thinkchatsdk.Interface.TCBaseListener;
import com.cynora.thinkchatsdk.Interface.TCMessageListener;
import com.cynora.thinkchatsdk.TCChatManager;

import java.io.IOException;

/**
 * 聊天服务器的 HTTP 请求：带上登录用户的 uid，失败时重试
 */
public class Utility {

	/**
	 * 发送请求并返回响应文本。所有调用都用 POST；有文件时以 multipart 上传，
	 * listener 是 TCMessageListener 时收到上传进度。retry 为失败后再试的次数。
	 */
	public static String openUrl(String url, String httpMethod, BaseParameters params,
			int retry, TCBaseListener listener) throws ThinkchatException {
		TCChatManager manager = TCChatManager.getInstance();
		// Writes uid into the caller's own params object, and only when a user is logged in and
		// uid is not already set. Every retry sends the same fields.
		if (manager != null && !TextUtils.isEmpty(manager.getLoginUid()) && !params.containsKey("uid")) {
			params.add("uid", manager.getLoginUid());
		}
		TCMessageListener progressListener = null;
		if (listener instanceof TCMessageListener) {
			progressListener = (TCMessageListener) listener;
		}
		IOException error = null;
		// Makes retry + 1 attempts with no pause between them; retry 2 tries three times. A
		// negative retry makes no attempt and throws with a null cause.
		for (int i = 0; i <= retry; i++) {
			try {
				return SocketHttpRequester.post(url, params.getParams(), params.getPictures(), progressListener);
			} catch (IOException e) {
				e.printStackTrace();
				error = e;
			}
		}
		// Wraps only the last IOException.
		throw new ThinkchatException(error);
	}
}
