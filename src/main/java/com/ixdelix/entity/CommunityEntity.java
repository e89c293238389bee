/*
 * Serializable wrapper with a community item and a city, each bound by @JSONField to its own JSON
 * key.
 */
package com.ixdelix.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class CommunityEntity implements Serializable{
	
	@JSONField(name="community")
	public CommunityItem community;
	@JSONField(name="city")
	public CityEntity city;

	private static final long serialVersionUID = 1L;

}
