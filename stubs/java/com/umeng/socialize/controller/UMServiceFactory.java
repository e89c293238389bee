package com.umeng.socialize.controller;

/**
 * Stand-in for the Umeng share SDK's UMServiceFactory. Each call gives a service of its own, so
 * that one screen's share listeners are never told of another screen's share.
 */
public class UMServiceFactory {

	public static UMSocialService getUMSocialService(String descriptor) {
		return new UMSocialService(descriptor);
	}
}
