/*
 * Reads the paging block of a list response. A null object, or any missing key, leaves the
 * matching field at 0, so the caller sees page 0 and total 0.
 */
package com.cynora.thinkchatsdk.entity;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 分页信息：{"page":1,"pageCount":3,"total":45,"pageSize":20}
 */
public class TCPageInfo implements Serializable {
	private static final long serialVersionUID = -1354687684135L;

	public int page;
	public int pageCount;
	public int total;
	public int pageSize;

	public TCPageInfo(JSONObject obj) {
		if (obj == null) {
			return;
		}
		page = obj.optInt("page");
		pageCount = obj.optInt("pageCount");
		total = obj.optInt("total");
		pageSize = obj.optInt("pageSize");
	}
}
