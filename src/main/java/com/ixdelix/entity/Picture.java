/*
 * Serializable picture record with its owner, original and small URL strings, a key and creation
 * time.
 */
package com.ixdelix.entity;

import java.io.Serializable;

public class Picture implements Serializable{

	private static final long serialVersionUID = 1L;
	
	public String id;
	public String uid;
	public String originUrl;
	public String smallUrl;
	public String key;
	public long createtime;

}
