/*
 * Collects request text parameters in two parallel lists kept in insertion order, plus a list of
 * MorePicture uploads. Utility reads them back by index through the package-private accessors when
 * it builds a query, a form body or a multipart body.
 */
package com.ixdelix.net;

import com.ixdelix.entity.MorePicture;

import java.util.ArrayList;
import java.util.List;

/**
 * 一次请求的参数：按加入的顺序保存的文字参数，以及要上传的文件（MorePicture：表单名与本地路径）
 */
public class LoveLifeParameters {

	/**
	 * mKeys and mValues always share indexes; add keeps them the same length.
	 */
	private final List<String> mKeys = new ArrayList<String>();
	private final List<String> mValues = new ArrayList<String>();
	private final List<MorePicture> mPictures = new ArrayList<MorePicture>();

	public LoveLifeParameters() {
	}

	/**
	 * 加一个文字参数；同名的参数已有时换成新值
	 */
	public void add(String key, String value) {
		// Re-adding a key keeps its first position, so add("a","1"), add("b","2"), add("a","3")
		// encodes as a=3&b=2.
		int index = mKeys.indexOf(key);
		if (index >= 0) {
			mValues.set(index, value);
		} else {
			mKeys.add(key);
			mValues.add(value);
		}
	}

	/**
	 * 加要上传的文件；group 只是调用方对这批文件的称呼，每个文件以自己的 key 为表单名
	 */
	public void addPicture(String group, List<MorePicture> pictures) {
		// A null list adds nothing, and duplicate pictures are kept.
		if (pictures != null) {
			mPictures.addAll(pictures);
		}
	}

	int size() {
		return mKeys.size();
	}

	String getKey(int index) {
		return mKeys.get(index);
	}

	String getValue(int index) {
		return mValues.get(index);
	}

	boolean containsKey(String key) {
		return mKeys.contains(key);
	}

	List<MorePicture> getPictures() {
		return mPictures;
	}
}
