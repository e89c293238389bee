/*
 * Holds the address texts for one media item: the original, a small version, a cover and an
 * extension, each with a getter and setter.
 */
package com.ixdelix.entity;

import java.io.Serializable;

/**
 * 动态里的一张图片或一段视频：原图、小图、视频封面与扩展名
 */
public class ImageEnity implements Serializable {
	private static final long serialVersionUID = 1L;

	private String originUrl;
	private String smallUrl;
	private String fengmian;
	/**
	 * The extension is plain text; no check against known types is done here.
	 */
	private String ext;

	public String getOriginUrl() {
		return originUrl;
	}

	public void setOriginUrl(String originUrl) {
		this.originUrl = originUrl;
	}

	public String getSmallUrl() {
		return smallUrl;
	}

	public void setSmallUrl(String smallUrl) {
		this.smallUrl = smallUrl;
	}

	public String getFengmian() {
		return fengmian;
	}

	public void setFengmian(String fengmian) {
		this.fengmian = fengmian;
	}

	public String getExt() {
		return ext;
	}

	public void setExt(String ext) {
		this.ext = ext;
	}
}
