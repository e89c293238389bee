package com.umeng.socialize.sso;

import android.content.Intent;

/**
 * Stand-in for the Umeng share SDK's UMSsoHandler: one platform's sign-in and sharing. No platform
 * app is installed here, so no sign-in starts and no answer comes back.
 */
public abstract class UMSsoHandler {

	/** Offers the platform on the share board. */
	public void addToSocialSDK() {
	}

	public void setTargetUrl(String targetUrl) {
	}

	/** Takes the platform's sign-in answer; none is ever pending here. */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
