package com.umeng.socialize.media;

/**
 * Stand-in for the Umeng share SDK's QQShareContent: what is shared to QQ.
 */
public class QQShareContent extends BaseShareContent {
}
