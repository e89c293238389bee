package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

/**
 * Stand-in for the Baidu map SDK's PoiDetailResult. The PoiSearch stand-in never gives one.
 */
public class PoiDetailResult extends SearchResult {

	private String address;

	public String getAddress() {
		return address;
	}
}
