package com.umeng.socialize.weixin.controller;

import android.content.Context;

import com.umeng.socialize.sso.UMSsoHandler;

/**
 * Stand-in for the Umeng share SDK's UMWXHandler: WeChat chat or Moments sharing (WeChat is not
 * installed here).
 */
public class UMWXHandler extends UMSsoHandler {

	private boolean toCircle;
	private String title;

	public UMWXHandler(Context context, String appId, String appSecret) {
	}

	/** Shares to Moments instead of a chat. */
	public void setToCircle(boolean toCircle) {
		this.toCircle = toCircle;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void showCompressToast(boolean show) {
	}
}
