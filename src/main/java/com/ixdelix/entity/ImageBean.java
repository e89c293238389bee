/*
 * An immutable pair of a flag and an image Uri. Both are set once in the constructor and have no
 * setters.
 */
package com.ixdelix.entity;

import android.net.Uri;

/**
 * 选中的一张图片；isDetele 为真的一项是“添加”格子，uri 为空
 */
public class ImageBean {
	private boolean detele;
	private Uri uri;

	public ImageBean(boolean detele, Uri uri) {
		this.detele = detele;
		this.uri = uri;
	}

	public boolean isDetele() {
		return detele;
	}

	public Uri getUri() {
		return uri;
	}
}
