/*
 * Builds a row of tabs from an adapter inside a horizontal scroller and restores the unselected
 * styling on click. initDatas fills the single LinearLayout child, then copies the last tab's
 * background and text colours as the unselected look. Each click resets every tab to that look
 * before the listener runs, so the listener must style the clicked tab itself.
 */
package com.ixdelix.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdelix.R;
import com.ixdelix.adapter.HorizontalScrollViewAdapter;

/**
 * 横向分类标签条：按适配器一次排出全部标签。点击一个标签时，其它标签恢复未选中的样子
 * （背景 shop_bg_lv、文字 item_name_tv 取初始时未选中标签的样子），再回调 OnItemClickListener，由它把点中的标签设为选中。
 */
public class MyHorizontalScrollView extends HorizontalScrollView {

	private OnItemClickListener mOnItemClickListener;
	private Drawable.ConstantState mNormalBackground;
	private ColorStateList mNormalTextColor;

	public MyHorizontalScrollView(Context context) {
		super(context);
	}

	public MyHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	private ViewGroup getContainer() {
		// A HorizontalScrollView holds one child; it is created on first use, and an existing
		// first child is reused as the container.
		if (getChildCount() == 0) {
			LinearLayout container = new LinearLayout(getContext());
			container.setOrientation(LinearLayout.HORIZONTAL);
			addView(container, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		}
		return (ViewGroup) getChildAt(0);
	}

	/** 用适配器重新排出全部标签 */
	public void initDatas(HorizontalScrollViewAdapter adapter) {
		final ViewGroup container = getContainer();
		container.removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Captured per tab, so each click reports its own index.
			final int position = i;
			// No convertView is passed, so every tab is a new view.
			View view = adapter.getView(i, null, container);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Resets every tab, including the one that was clicked.
					for (int j = 0; j < container.getChildCount(); j++) {
						resetItem(container.getChildAt(j));
					}
					if (mOnItemClickListener != null) {
						mOnItemClickListener.onClick(v, position);
					}
				}
			});
			container.addView(view);
		}
		// 第一个标签初始为选中，最后一个标签的样子即未选中的样子
		if (container.getChildCount() > 1) {
			// Needs at least two tabs, since the first starts selected; with one tab the saved
			// style stays as it was before.
			View last = container.getChildAt(container.getChildCount() - 1);
			View bg = last.findViewById(R.id.shop_bg_lv);
			TextView name = (TextView) last.findViewById(R.id.item_name_tv);
			// A ConstantState is kept so that each reset builds its own drawable with newDrawable
			// instead of sharing one instance between tabs.
			mNormalBackground = bg != null && bg.getBackground() != null ? bg.getBackground().getConstantState() : null;
			mNormalTextColor = name != null ? name.getTextColors() : null;
		}
	}

	private void resetItem(View item) {
		View bg = item.findViewById(R.id.shop_bg_lv);
		if (bg != null) {
			// With no saved background, the tab's background is cleared.
			bg.setBackgroundDrawable(mNormalBackground != null ? mNormalBackground.newDrawable() : null);
		}
		TextView name = (TextView) item.findViewById(R.id.item_name_tv);
		// The text colour is left alone when none was saved.
		if (name != null && mNormalTextColor != null) {
			name.setTextColor(mNormalTextColor);
		}
	}

	public interface OnItemClickListener {
		void onClick(View view, int position);
	}
}
