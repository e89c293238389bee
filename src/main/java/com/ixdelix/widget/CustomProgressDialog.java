/*
 * Adds only a Context constructor to XZProgressDialog; all behaviour is inherited.
 */
package com.ixdelix.widget;

import android.content.Context;

import com.cynora.framework.view.XZProgressDialog;

/**
 * 加载中对话框，即 XZProgressDialog（setMessage 设置提示文字）。
 */
public class CustomProgressDialog extends XZProgressDialog {

	public CustomProgressDialog(Context context) {
		super(context);
	}
}
