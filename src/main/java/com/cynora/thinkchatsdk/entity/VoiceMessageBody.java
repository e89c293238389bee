/*
 * Voice message body. The url and duration are fixed at construction and have no setters, so
 * changing either means building a new body.
 */
package com.cynora.thinkchatsdk.entity;

/**
 * 语音消息体：发送前为本地文件路径，发送后为服务器地址；时长单位为秒
 */
public class VoiceMessageBody extends MessageBody {
	private static final long serialVersionUID = -3684135468413L;

	private String mVoiceUrl = "";
	private int mVoiceTime;

	public VoiceMessageBody(String url, int time) {
		mVoiceUrl = url;
		mVoiceTime = time;
	}

	public String getVoiceUrl() {
		return mVoiceUrl;
	}

	public int getVoiceTime() {
		return mVoiceTime;
	}
}
