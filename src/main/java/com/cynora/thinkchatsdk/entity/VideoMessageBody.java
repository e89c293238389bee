/*
 * Video message body. The no-argument constructor leaves the thumbnail size at "0" by "0" and
 * everything else empty or zero, for setters to fill. The three-argument constructor sets path,
 * length and thumbnail but not the thumbnail size.
 */
package com.cynora.thinkchatsdk.entity;

/**
 * 视频消息体：视频地址、缩略图地址及其宽高、时长（秒）；发送前地址为本地路径
 */
public class VideoMessageBody extends MessageBody {
	private static final long serialVersionUID = -1684135468413L;

	private String mVideoUrl = "";
	private String mVideoThumbUrl = "";
	private long mVideoLen;
	/**
	 * Thumbnail width and height are kept as text, not numbers.
	 */
	private String mThumbWidth = "0";
	private String mThumbHeight = "0";

	public VideoMessageBody() {
	}

	public VideoMessageBody(String path, long len, String thumbPath) {
		mVideoUrl = path;
		mVideoLen = len;
		mVideoThumbUrl = thumbPath;
	}

	/**
	 * The getter name differs from its setter setVideoUrl; both use mVideoUrl.
	 */
	public String getFileUrl() {
		return mVideoUrl;
	}

	public void setVideoUrl(String url) {
		mVideoUrl = url;
	}

	public String getVideoThumbUrl() {
		return mVideoThumbUrl;
	}

	public void setVideoThumbUrl(String url) {
		mVideoThumbUrl = url;
	}

	public long getVideoLen() {
		return mVideoLen;
	}

	public void setVideoLen(long len) {
		mVideoLen = len;
	}

	public String getThumbWidth() {
		return mThumbWidth;
	}

	public void setThumbWidth(String width) {
		mThumbWidth = width;
	}

	public String getThumbHeight() {
		return mThumbHeight;
	}

	public void setThumbHeight(String height) {
		mThumbHeight = height;
	}
}
