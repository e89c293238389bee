package com.umeng.socialize.media;

/**
 * Stand-in for the Umeng share SDK's SinaShareContent: what is shared to Sina Weibo.
 */
public class SinaShareContent extends BaseShareContent {
}
