package com.umeng.socialize.media;

/**
 * Stand-in for the Umeng share SDK's QZoneShareContent: what is shared to QQ Zone.
 */
public class QZoneShareContent extends BaseShareContent {
}
