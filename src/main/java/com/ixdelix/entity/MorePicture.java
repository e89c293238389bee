/*
 * Pairs a key with a filePath string.
 */
package com.ixdelix.entity;

public class MorePicture {
	public String key;
	public String filePath;

	public MorePicture(String key, String filePath) {
		super();
		this.key = key;
		this.filePath = filePath;
	}

	public MorePicture() {
	}
}
