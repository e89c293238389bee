/*
 * Serializable holder for one tag: an id, a title, a background resource id and a checked flag.
 * TagListView reads these fields when it builds tag buttons and updates them on clicks.
 */
package com.ixdelix.widget;

import java.io.Serializable;

/**
 * TagListView 中的一个标签：id、标题、背景和选中状态。
 */
public class Tag implements Serializable {
	private static final long serialVersionUID = 1L;

	private int id;
	private String title;
	/**
	 * A value of 0 makes TagListView keep the TagView's default background.
	 */
	private int backgroundResId;
	private boolean checked;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getBackgroundResId() {
		return backgroundResId;
	}

	public void setBackgroundResId(int backgroundResId) {
		this.backgroundResId = backgroundResId;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
