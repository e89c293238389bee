/*
 * A serializable picture entry with an id plus small and original image URLs.
 */
package com.ixdelix.entity;

import java.io.Serializable;

public class GoodsDetailGallery implements Serializable{
	private static final long serialVersionUID = 5733534667150710184L;
	public String id;
	public String smallUrl;
	public String originUrl;
}
