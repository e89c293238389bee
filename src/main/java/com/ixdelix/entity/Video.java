/*
 * Video record with an id, original and small URLs, an extension and a key.
 */
package com.ixdelix.entity;

import java.io.Serializable;

public class Video implements Serializable {
	public String id;
	public String originUrl;
	public String ext;
	public String smallUrl;
	public String key;
}
