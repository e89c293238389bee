/*
 * Pairs a url with a status flag; both start at null and false.
 */
package com.ixdelix.entity;

public class MediaModel {
	public String url = null;
	public boolean status = false;

	public MediaModel() {
	}

	public MediaModel(String url, boolean status) {
		this.url = url;
		this.status = status;
	}
}
