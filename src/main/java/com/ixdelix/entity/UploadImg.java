package com.ixdelix.entity;

import java.io.Serializable;

public class UploadImg implements Serializable{
	private static final long serialVersionUID = -148538571545L;
	public UploadImg(){}	
	public UploadImg(String path,int type){mPicPath = path;mType = type;}

	public String mPicPath;
	/**
	 * Stays 0 when the no-arg constructor is used.
	 */
	public int mType = 0;
}
