/*
 * A CheckBox with its button drawable removed and its text centred, so the checked state shows
 * only through the background. Padding is 8 dp at the sides and 4 dp at top and bottom.
 */
package com.ixdelix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.CheckBox;

/**
 * 标签按钮：显示 Tag 的标题，选中状态由背景（选择器）表示，没有勾选框。
 */
public class TagView extends CheckBox {

	public TagView(Context context) {
		this(context, null);
	}

	public TagView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setButtonDrawable(null);
		setGravity(Gravity.CENTER);
		int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
		setPadding(padding, padding / 2, padding, padding / 2);
	}
}
