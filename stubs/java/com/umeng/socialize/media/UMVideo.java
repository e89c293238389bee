package com.umeng.socialize.media;

/**
 * Stand-in for the Umeng share SDK's UMVideo: a shared video by URL, with its page, thumbnail and
 * title.
 */
public class UMVideo implements UMediaObject {

	private final String mediaUrl;
	private String targetUrl;
	private String thumb;
	private String title;

	public UMVideo(String mediaUrl) {
		this.mediaUrl = mediaUrl;
	}

	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
