package com.ixdelix.entity;

import java.io.Serializable;
import java.util.List;

public class UploadImg implements Serializable{
	private static final long serialVersionUID = -148538571545L;
	public UploadImg(){}	
	public UploadImg(String path,int type){mPicPath = path;mType = type;}

	public String mPicPath;
	/**
	 * Stays 0 when the no-arg constructor is used.
	 */
	public int mType = 0;

	/**
	 * Appends the add tile (type 1) to a picture grid's list when the list does not already end
	 * with one and holds fewer than max entries.
	 */
	public static void addTileIfRoom(List<UploadImg> list, int max) {
		if ((list.isEmpty() || list.get(list.size() - 1).mType != 1) && list.size() < max) {
			list.add(new UploadImg("", 1));
		}
	}
}
