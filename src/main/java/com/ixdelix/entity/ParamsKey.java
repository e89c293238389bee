/*
 * Pairs a parameter name with either a text value or a picture list, plus a check flag.
 */
package com.ixdelix.entity;

import java.util.List;

public class ParamsKey {
	public String paramsName;
	public String paramsValue;
	public boolean isCheck;
	public List<MorePicture> picList;
	
	/**
	 * Leaves picList null.
	 */
	public ParamsKey(boolean isCheck,String paramsName,String paramsValue){
		this.isCheck = isCheck;
		this.paramsName = paramsName;
		this.paramsValue = paramsValue;
	}

	/**
	 * Leaves paramsValue null, so callers can tell the two kinds apart by which of the two fields
	 * is set.
	 */
	public ParamsKey(boolean isCheck,String paramsName,List<MorePicture> picList){
		this.isCheck = isCheck;
		this.paramsName = paramsName;
		this.picList = picList;
	}
}
