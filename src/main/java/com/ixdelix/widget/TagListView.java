/*
 * Lays out one TagView per Tag in wrapping rows and keeps a single-choice selection. setTags
 * copies the list and builds the children in the same order, so child i mirrors tag i. A click
 * checks only that tag and its view, records its id and then calls the listener. onMeasure and
 * onLayout apply the same wrapping rule, so the laid-out rows match the measured height.
 */
package com.ixdelix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 自动换行的单选标签组：每个 Tag 显示为一个 TagView，一行放不下就换行。点击一个标签时它被选中、
 * 组内其它标签取消选中，然后回调 OnTagClickListener。
 */
public class TagListView extends ViewGroup {

	private final ArrayList<Tag> mTags = new ArrayList<Tag>();
	private OnTagClickListener mOnTagClickListener;
	/**
	 * Stays -1 until a tag is clicked or setCurrentTagId is called.
	 */
	private int mCurrentTagId = -1;
	/**
	 * 8 dp gap, used both between tags in a row and between rows.
	 */
	private final int mSpacing;

	public TagListView(Context context) {
		this(context, null);
	}

	public TagListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mSpacing = (int) (8 * context.getResources().getDisplayMetrics().density);
	}

	public void setOnTagCheckedListener(OnTagClickListener listener) {
		mOnTagClickListener = listener;
	}

	/** 记下当前选中的标签 id */
	public void setCurrentTagId(int id) {
		// Only stores the id; no tag or view changes its checked state here.
		mCurrentTagId = id;
	}

	/** 复制标签列表并重建标签按钮 */
	public void setTags(List<Tag> tags) {
		mTags.clear();
		// Copies into the view's own list, so later changes to the caller's list don't reach this
		// view. The Tag objects themselves are shared.
		mTags.addAll(tags);
		removeAllViews();
		for (final Tag tag : mTags) {
			final TagView tagView = new TagView(getContext());
			tagView.setText(tag.getTitle());
			if (tag.getBackgroundResId() != 0) {
				tagView.setBackgroundResource(tag.getBackgroundResId());
			}
			tagView.setChecked(tag.isChecked());
			tagView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mCurrentTagId = tag.getId();
					// Relies on child index matching tag index, which holds while children come
					// only from setTags.
					for (int i = 0; i < mTags.size(); i++) {
						mTags.get(i).setChecked(mTags.get(i) == tag);
						((TagView) getChildAt(i)).setChecked(mTags.get(i) == tag);
					}
					if (mOnTagClickListener != null) {
						mOnTagClickListener.onTagClick(tagView, tag);
					}
				}
			});
			addView(tagView);
		}
	}

	/**
	 * Returns the internal list itself, so a caller's edits change what click handling iterates
	 * over.
	 */
	public ArrayList<Tag> getTags() {
		return mTags;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		int x = 0, y = 0, lineHeight = 0, usedWidth = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			// The x > 0 check keeps a tag wider than the row on a line of its own instead of
			// leaving an empty row before it. For example, with maxWidth 300, spacing 24 and
			// widths 120, 120 and 100, x reaches 288 after two tags; 288 + 100 exceeds 300, so the
			// third tag wraps.
			if (x > 0 && x + child.getMeasuredWidth() > maxWidth) {
				x = 0;
				y += lineHeight + mSpacing;
				lineHeight = 0;
			}
			x += child.getMeasuredWidth() + mSpacing;
			usedWidth = Math.max(usedWidth, x - mSpacing);
			lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
		}
		int height = y + lineHeight + getPaddingTop() + getPaddingBottom();
		// Under an UNSPECIFIED width the view takes only the widest row plus padding; otherwise it
		// takes the spec's size.
		int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
				? usedWidth + getPaddingLeft() + getPaddingRight() : MeasureSpec.getSize(widthMeasureSpec);
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
		int x = 0, y = 0, lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (x > 0 && x + child.getMeasuredWidth() > maxWidth) {
				x = 0;
				y += lineHeight + mSpacing;
				lineHeight = 0;
			}
			child.layout(getPaddingLeft() + x, getPaddingTop() + y, getPaddingLeft() + x + child.getMeasuredWidth(),
					getPaddingTop() + y + child.getMeasuredHeight());
			x += child.getMeasuredWidth() + mSpacing;
			lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
		}
	}

	public interface OnTagClickListener {
		void onTagClick(TagView tagView, Tag tag);
	}
}
