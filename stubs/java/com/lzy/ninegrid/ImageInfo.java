package com.lzy.ninegrid;

import java.io.Serializable;

/**
 * Stand-in for jeasonlzy's NineGridView (com.lzy.ninegrid.ImageInfo): one picture of a
 * NineGridView, a thumbnail and a big image, or a video with its cover.
 */
public class ImageInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String thumbnailUrl;
	private String bigImageUrl;
	private String videoUrl;
	private boolean isVideo;

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}

	public String getBigImageUrl() {
		return bigImageUrl;
	}

	public void setBigImageUrl(String bigImageUrl) {
		this.bigImageUrl = bigImageUrl;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	public boolean isVideo() {
		return isVideo;
	}

	public void setVideo(boolean isVideo) {
		this.isVideo = isVideo;
	}
}
