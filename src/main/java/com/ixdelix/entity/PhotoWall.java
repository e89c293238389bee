/*
 * Serializable photo-wall entry with its owner uid, normal and large picture strings, and creation
 * time.
 */
package com.ixdelix.entity;

import java.io.Serializable;

public class PhotoWall implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	public int id;
    public String uid;
    public String picture;
    public String picturelarge;
    public long createtime;

}
