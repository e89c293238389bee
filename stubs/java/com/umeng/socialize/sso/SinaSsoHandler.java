package com.umeng.socialize.sso;

/**
 * Stand-in for the Umeng share SDK's SinaSsoHandler: Sina Weibo sign-in (Weibo is not installed
 * here).
 */
public class SinaSsoHandler extends UMSsoHandler {
}
