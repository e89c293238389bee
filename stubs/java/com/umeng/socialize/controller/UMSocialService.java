package com.umeng.socialize.controller;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMediaObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Umeng share SDK's UMSocialService. No share app (QQ, WeChat, Weibo, ...) is
 * installed here, so there is no share board: openShare tells the registered share listeners
 * that sharing to the first platform offered failed (code 40002, the app is not installed).
 */
public class UMSocialService {

	/** The SDK's code for a share that failed. */
	private static final int ST_CODE_ERROR = 40002;

	private final SocializeEntity entity;
	private final SocializeConfig config = new SocializeConfig();
	private final List<UMediaObject> shareMedia = new ArrayList<UMediaObject>();
	private String shareContent;
	private SocializeListeners.UMShareBoardListener shareBoardListener;

	UMSocialService(String descriptor) {
		entity = new SocializeEntity(descriptor);
	}

	public SocializeConfig getConfig() {
		return config;
	}

	public void setShareContent(String content) {
		shareContent = content;
	}

	public void setShareMedia(UMediaObject media) {
		shareMedia.add(media);
	}

	public void setShareBoardListener(SocializeListeners.UMShareBoardListener listener) {
		shareBoardListener = listener;
	}

	public void openShare(Activity activity, boolean forceShowLogin) {
		if (config.getPlatforms().isEmpty()) {
			return;
		}
		SHARE_MEDIA platform = config.getPlatforms().get(0);
		for (SocializeListeners.SnsPostListener listener : new ArrayList<SocializeListeners.SnsPostListener>(config.getListeners())) {
			listener.onStart();
			listener.onComplete(platform, ST_CODE_ERROR, entity);
		}
	}
}
