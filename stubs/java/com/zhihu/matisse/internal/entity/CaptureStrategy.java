package com.zhihu.matisse.internal.entity;

/**
 * Stand-in for Matisse's CaptureStrategy: where a photo taken with the camera goes (the public
 * Pictures folder or the app's own) and the FileProvider authority that shares it with the camera.
 */
public class CaptureStrategy {

	public final boolean isPublic;
	public final String authority;

	public CaptureStrategy(boolean isPublic, String authority) {
		this.isPublic = isPublic;
		this.authority = authority;
	}
}
