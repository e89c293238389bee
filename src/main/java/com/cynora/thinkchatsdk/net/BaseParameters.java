/*
 * Collects form fields and upload files for one request. Both maps keep insertion order, which
 * becomes the order in which fields and files are sent.
 */
package com.cynora.thinkchatsdk.net;

import com.cynora.thinkchatsdk.entity.TCMorePicture;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 请求参数：表单字段和要上传的文件
 */
public class BaseParameters {
	private LinkedHashMap<String, String> mParams = new LinkedHashMap<String, String>();
	private LinkedHashMap<String, List<TCMorePicture>> mPictures = new LinkedHashMap<String, List<TCMorePicture>>();

	/**
	 * 添加表单字段，值为 null 时不添加
	 */
	public void add(String key, String value) {
		if (value != null) {
			mParams.put(key, value);
		}
	}

	/**
	 * 添加一组文件，每个文件以它自己的 key 作为表单字段名上传
	 */
	public void addPicture(String key, List<TCMorePicture> pictures) {
		// A second call with the same key replaces the earlier list. That key only groups lists
		// and is not itself sent.
		mPictures.put(key, pictures);
	}

	/**
	 * Looks at form fields only, not at file keys.
	 */
	public boolean containsKey(String key) {
		return mParams.containsKey(key);
	}

	public LinkedHashMap<String, String> getParams() {
		return mParams;
	}

	public List<TCMorePicture> getPictures() {
		// Builds a new flat list on each call, skipping null lists.
		List<TCMorePicture> list = new ArrayList<TCMorePicture>();
		for (List<TCMorePicture> pictures : mPictures.values()) {
			if (pictures != null) {
				list.addAll(pictures);
			}
		}
		return list;
	}
}
