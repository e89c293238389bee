/*
 * Image for a dynamics item: id, small and original URLs, and a key.
 */
package com.ixdelix.entity;

import java.io.Serializable;

public class MovingCommentPicEntity implements Serializable {

	private static final long serialVersionUID = 5733534667150710184L;
	public String id;
	public String smallUrl;
	public String originUrl;
	public String key;
}
