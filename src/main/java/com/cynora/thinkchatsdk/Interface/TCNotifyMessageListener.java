/*
 * Single-method callback that receives each incoming chat TCMessage.
 */
package com.cynora.thinkchatsdk.Interface;

import com.cynora.thinkchatsdk.entity.TCMessage;

/**
 * 收到聊天消息：消息已存入消息表和会话表之后，在接收线程中调用
 */
public interface TCNotifyMessageListener {
	void onNotifyMessage(TCMessage message);
}
