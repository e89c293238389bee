package com.umeng.socialize.sso;

import android.app.Activity;

/**
 * Stand-in for the Umeng share SDK's UMQQSsoHandler: QQ sign-in and sharing (QQ is not installed
 * here).
 */
public class UMQQSsoHandler extends UMSsoHandler {

	public UMQQSsoHandler(Activity activity, String appId, String appKey) {
	}
}
