/*
 * Text message body whose content is fixed at construction; the inherited extension fields can
 * still be set.
 */
package com.cynora.thinkchatsdk.entity;

/**
 * 文字消息体
 */
public class TextMessageBody extends MessageBody {
	private static final long serialVersionUID = -6841354684135L;

	private String mContent = "";

	public TextMessageBody(String content) {
		mContent = content;
	}

	public String getContent() {
		return mContent;
	}
}
