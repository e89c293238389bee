/*
 * Tab strip for a ViewPager. setCustomTabView must come before setViewPagerWithCenter, which
 * inflates one tab per adapter page into the TabStrip child and installs an internal page
 * listener. That listener moves the TabStrip's indicator with the drag offset and scrolls the
 * strip to centre the current tab. On page selection it also marks the selected tab, and it
 * forwards every call to the listener set through setOnPageChangeListener. Tab clicks only call
 * setCurrentItem, so selection styling comes through the page listener.
 */
package com.ixdelix.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdelix.adapter.IconPagerAdapter;

/**
 * ViewPager 的标签条：每页一个标签（自定义布局，标题取适配器的 getPageTitle；适配器是 IconPagerAdapter 时
 * 还取图标和文字颜色），选中标签下画指示线，选中的标签滚动到中间。点击标签切换页面。
 */
public class SlidingTabLayout extends HorizontalScrollView {

	private final TabStrip mTabStrip;
	/**
	 * Ids set by setCustomTabView; they stay 0 until then.
	 */
	private int mTabViewLayoutId;
	private int mTabViewTextViewId;
	private int mTabViewIconId;
	private int mTabViewItemId;
	/**
	 * 0 or less lets tabs wrap their content and share spare width by weight.
	 */
	private int mTabWidth;
	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mViewPagerPageChangeListener;

	public SlidingTabLayout(Context context) {
		this(context, null);
	}

	public SlidingTabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		// fillViewport stretches the strip to at least this view's width, so weighted tabs can
		// fill it.
		setFillViewport(true);
		mTabStrip = new TabStrip(context);
		// The strip is the scroll view's only child.
		addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	/**
	 * @param layoutResId 标签布局
	 * @param textViewId 标题 TextView
	 * @param iconViewId 图标 ImageView
	 * @param itemViewId 随选中状态变化的控件
	 * @param tabWidth 每个标签的宽度（像素），0 表示按内容
	 */
	public void setCustomTabView(int layoutResId, int textViewId, int iconViewId, int itemViewId, int tabWidth) {
		mTabViewLayoutId = layoutResId;
		mTabViewTextViewId = textViewId;
		mTabViewIconId = iconViewId;
		mTabViewItemId = itemViewId;
		mTabWidth = tabWidth;
	}

	public void setSelectedIndicatorColors(int... colors) {
		// Indicator colours cycle by tab index, so two colours alternate; an empty array hides the
		// indicator.
		mTabStrip.mIndicatorColors = colors;
		mTabStrip.invalidate();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mViewPagerPageChangeListener = listener;
	}

	/** 关联 ViewPager，按它的适配器生成标签，选中标签保持在标签条中间 */
	public void setViewPagerWithCenter(ViewPager viewPager) {
		// Old tabs are removed first, so a null pager leaves an empty strip.
		mTabStrip.removeAllViews();
		mViewPager = viewPager;
		if (viewPager != null) {
			// Replaces any listener set on the pager directly; other listeners are reached only
			// through setOnPageChangeListener.
			viewPager.setOnPageChangeListener(new InternalViewPagerListener());
			// The pager's adapter must already be set, or no tabs are made.
			populateTabStrip();
		}
	}

	/** 重新读取第 position 页的标题 */
	public void refreshTabViewTitleText(int position) {
		// A position with no tab is ignored.
		View tab = mTabStrip.getChildAt(position);
		if (tab != null && mViewPager != null && mViewPager.getAdapter() != null) {
			TextView title = (TextView) tab.findViewById(mTabViewTextViewId);
			if (title != null) {
				title.setText(mViewPager.getAdapter().getPageTitle(position));
			}
		}
	}

	private void populateTabStrip() {
		final PagerAdapter adapter = mViewPager.getAdapter();
		if (adapter == null) {
			return;
		}
		LayoutInflater inflater = LayoutInflater.from(getContext());
		for (int i = 0; i < adapter.getCount(); i++) {
			final int position = i;
			// Inflated against the strip without attaching; it is added below with its own params.
			View tabView = inflater.inflate(mTabViewLayoutId, mTabStrip, false);
			TextView title = (TextView) tabView.findViewById(mTabViewTextViewId);
			ImageView icon = (ImageView) tabView.findViewById(mTabViewIconId);
			if (title != null) {
				title.setText(adapter.getPageTitle(i));
			}
			if (adapter instanceof IconPagerAdapter) {
				IconPagerAdapter iconAdapter = (IconPagerAdapter) adapter;
				if (icon != null) {
					// An icon id of 0 hides the icon view.
					if (iconAdapter.getIconResId(i) != 0) {
						icon.setImageResource(iconAdapter.getIconResId(i));
					} else {
						icon.setVisibility(View.GONE);
					}
				}
				// A text colour of 0 leaves the layout's own colour.
				int textColor = iconAdapter.getTextColor(i);
				if (title != null && textColor != 0) {
					// 颜色资源（可含选中状态）；不是资源 id 时当作颜色值
					try {
						title.setTextColor(getResources().getColorStateList(textColor));
					} catch (Resources.NotFoundException e) {
						title.setTextColor(textColor);
					}
				}
			} else if (icon != null) {
				// Adapters without icons get no icon.
				icon.setVisibility(View.GONE);
			}
			tabView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mViewPager.setCurrentItem(position);
				}
			});
			// For example, tabWidth 200 gives each tab 200 px; otherwise tabs wrap their content
			// with weight 1, so extra width is shared.
			LinearLayout.LayoutParams params = mTabWidth > 0
					? new LinearLayout.LayoutParams(mTabWidth, LayoutParams.MATCH_PARENT)
					: new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1);
			mTabStrip.addView(tabView, params);
		}
		// Marks the pager's current page as selected at the start.
		setSelectedTab(mViewPager.getCurrentItem());
	}

	private void setSelectedTab(int position) {
		for (int i = 0; i < mTabStrip.getChildCount(); i++) {
			View tab = mTabStrip.getChildAt(i);
			// Both the tab and its item view get the selected state, so selectors on either one
			// switch.
			tab.setSelected(i == position);
			View item = tab.findViewById(mTabViewItemId);
			if (item != null) {
				item.setSelected(i == position);
			}
		}
	}

	private void scrollToTab(int position, float offset) {
		View selected = mTabStrip.getChildAt(position);
		if (selected == null) {
			return;
		}
		// Centres the tab. For example, tab left 600, width 200 and view width 1080 at offset 0
		// give 600 - 440 = 160, and offset 0.5 adds 100; scrollTo clamps to the scroll range.
		int target = selected.getLeft() + (int) (offset * selected.getWidth()) - (getWidth() - selected.getWidth()) / 2;
		scrollTo(target, 0);
	}

	private class InternalViewPagerListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// The indicator and the scroll follow the drag fraction between position and position
			// + 1.
			mTabStrip.onViewPagerPageChanged(position, positionOffset);
			scrollToTab(position, positionOffset);
			if (mViewPagerPageChangeListener != null) {
				mViewPagerPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}

		@Override
		public void onPageSelected(int position) {
			setSelectedTab(position);
			// Offset 0 snaps the indicator to the selected tab.
			mTabStrip.onViewPagerPageChanged(position, 0f);
			scrollToTab(position, 0);
			if (mViewPagerPageChangeListener != null) {
				mViewPagerPageChangeListener.onPageSelected(position);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (mViewPagerPageChangeListener != null) {
				mViewPagerPageChangeListener.onPageScrollStateChanged(state);
			}
		}
	}

	/** 标签容器，在选中标签下方画指示线（页面滑动时平滑移动） */
	private static class TabStrip extends LinearLayout {
		private final Paint mPaint = new Paint();
		private int[] mIndicatorColors = { 0xff1e902b };
		private int mSelectedPosition;
		private float mSelectionOffset;

		TabStrip(Context context) {
			super(context);
			// LinearLayout skips onDraw by default, and the indicator needs it.
			setWillNotDraw(false);
		}

		void onViewPagerPageChanged(int position, float positionOffset) {
			// position is the left page of a drag, and positionOffset is the fraction toward the
			// next page.
			mSelectedPosition = position;
			mSelectionOffset = positionOffset;
			invalidate();
		}

		@Override
		protected void onDraw(Canvas canvas) {
			View selected = getChildAt(mSelectedPosition);
			if (selected == null || mIndicatorColors.length == 0) {
				return;
			}
			int left = selected.getLeft();
			int right = selected.getRight();
			View next = getChildAt(mSelectedPosition + 1);
			if (mSelectionOffset > 0f && next != null) {
				// Linear blend; for example, offset 0.25 with left 0 and next left 200 gives 50.
				left = (int) (mSelectionOffset * next.getLeft() + (1f - mSelectionOffset) * left);
				right = (int) (mSelectionOffset * next.getRight() + (1f - mSelectionOffset) * right);
			}
			mPaint.setColor(mIndicatorColors[mSelectedPosition % mIndicatorColors.length]);
			// A 3dp bar along the strip's bottom edge, for example 6 px at density 2.
			int thickness = (int) (3 * getResources().getDisplayMetrics().density);
			canvas.drawRect(left, getHeight() - thickness, right, getHeight(), mPaint);
		}
	}
}
