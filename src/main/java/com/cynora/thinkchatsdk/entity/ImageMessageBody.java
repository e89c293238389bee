/*
 * Holds an image message's small and large addresses and the small image's width and height as
 * text. The path constructor points both addresses at one local file, and TCMessageTable writes
 * them under urlsmall, urllarge, width and height.
 */
package com.cynora.thinkchatsdk.entity;

/**
 * 图片消息体：小图和大图地址（发送前两者都是本地路径），小图的宽高
 */
public class ImageMessageBody extends MessageBody {
	private static final long serialVersionUID = -9846513546841L;

	private String mImageUrlS = "";
	private String mImageUrlL = "";
	/**
	 * Sizes are kept as strings, "0" until set, and are written to the body JSON as strings.
	 */
	private String mImageSWidth = "0";
	private String mImageSHeight = "0";

	public ImageMessageBody() {
	}

	public ImageMessageBody(String path) {
		mImageUrlS = path;
		mImageUrlL = path;
	}

	public String getImageUrlS() {
		return mImageUrlS;
	}

	public void setImageUrlS(String url) {
		mImageUrlS = url;
	}

	public String getImageUrlL() {
		return mImageUrlL;
	}

	public void setImageUrlL(String url) {
		mImageUrlL = url;
	}

	public String getImageSWidth() {
		return mImageSWidth;
	}

	public void setImageSWidth(String width) {
		mImageSWidth = width;
	}

	public String getImageSHeight() {
		return mImageSHeight;
	}

	public void setImageSHeight(String height) {
		mImageSHeight = height;
	}
}
