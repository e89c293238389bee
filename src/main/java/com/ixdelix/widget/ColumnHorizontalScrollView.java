/*
 * Shows or hides two shade images based on the content width and the current scroll offset.
 * setParam stores the content layout and the shades, and updateShades runs then, after each layout
 * and on each scroll change. Until setParam supplies non-null views, updateShades does nothing.
 */
package com.ixdelix.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * 栏目标签条：左右两边的阴影图片表示该方向还有未显示的栏目，随滚动位置显示或隐藏。
 */
public class ColumnHorizontalScrollView extends HorizontalScrollView {

	private View mContent;
	private ImageView mLeftShade;
	private ImageView mRightShade;

	public ColumnHorizontalScrollView(Context context) {
		super(context);
	}

	public ColumnHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @param content 栏目所在的布局
	 * @param leftShade 左阴影
	 * @param rightShade 右阴影
	 * @param moreColumns 更多栏目按钮所在布局（可为 null）
	 * @param column 整个栏目条
	 */
	public void setParam(Activity activity, int screenWidth, LinearLayout content, ImageView leftShade,
			ImageView rightShade, LinearLayout moreColumns, RelativeLayout column) {
		mContent = content;
		mLeftShade = leftShade;
		mRightShade = rightShade;
		updateShades();
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		updateShades();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Widths are known only after layout, so the shades are recomputed here as well as on
		// scroll.
		updateShades();
	}

	private void updateShades() {
		if (mContent == null || mLeftShade == null || mRightShade == null) {
			return;
		}
		// The scrollable width: content 800px wide in a 480px view gives 320. At scrollX 0 only
		// the right shade shows, at 320 only the left, and in between both. When the content fits,
		// both shades are hidden.
		int hidden = mContent.getWidth() - getWidth();
		mLeftShade.setVisibility(hidden > 0 && getScrollX() > 0 ? View.VISIBLE : View.GONE);
		mRightShade.setVisibility(hidden > 0 && getScrollX() < hidden ? View.VISIBLE : View.GONE);
	}
}
