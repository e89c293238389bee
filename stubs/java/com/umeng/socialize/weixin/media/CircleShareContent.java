package com.umeng.socialize.weixin.media;

import com.umeng.socialize.media.BaseShareContent;

/**
 * Stand-in for the Umeng share SDK's CircleShareContent: what is shared to WeChat Moments.
 */
public class CircleShareContent extends BaseShareContent {
}
