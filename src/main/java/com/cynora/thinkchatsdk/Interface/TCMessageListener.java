/*
 * Send callback that adds upload progress, the server's copy on success, and a failure overload
 * that names the message.
 */
package com.cynora.thinkchatsdk.Interface;

import com.cynora.thinkchatsdk.entity.TCError;
import com.cynora.thinkchatsdk.entity.TCMessage;

/**
 * 发送消息的回调：上传进度（0-100）、发送成功（服务器返回的消息）、发送失败
 */
public interface TCMessageListener extends TCBaseListener {
	void onProgress(int progress);

	void doComplete(TCMessage message);

	void onError(TCMessage message, TCError error);
}
