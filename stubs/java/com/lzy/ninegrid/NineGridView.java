/*
 * Spacing, single-picture size and the nine-picture limit are fixed here, while the library reads
 * them from its layout attributes; thumbnails also go straight to Glide rather than through the
 * loader set with NineGridView.setImageLoader.
 */
package com.lzy.ninegrid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.List;

/**
 * Stand-in for jeasonlzy's NineGridView (com.lzy.ninegrid.NineGridView): shows up to nine
 * pictures of a NineGridViewAdapter in a grid (one picture large, four in two columns, others in
 * three columns), loads each thumbnail with Glide and hands clicks to the adapter.
 */
public class NineGridView extends ViewGroup {
	private static final int MAX_SIZE = 9;

	private final int mGridSpacing;
	private final int mSingleImageSize;
	private int mColumnCount;
	private int mRowCount;
	private int mGridSize;
	private NineGridViewAdapter mAdapter;

	public NineGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		mGridSpacing = (int) (3 * density);
		mSingleImageSize = (int) (250 * density);
	}

	public void setAdapter(NineGridViewAdapter adapter) {
		mAdapter = adapter;
		removeAllViews();
		List<ImageInfo> imageInfo = adapter.getImageInfo();
		int count = imageInfo == null ? 0 : Math.min(imageInfo.size(), MAX_SIZE);
		setVisibility(count == 0 ? GONE : VISIBLE);
		mColumnCount = count == 1 ? 1 : (count == 2 || count == 4 ? 2 : 3);
		mRowCount = (count + mColumnCount - 1) / mColumnCount;
		for (int i = 0; i < count; i++) {
			final int index = i;
			ImageView imageView = adapter.generateImageView(getContext());
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mAdapter.onImageItemClick(getContext(), NineGridView.this, index, mAdapter.getImageInfo());
				}
			});
			addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			Glide.with(getContext()).load(imageInfo.get(i).getThumbnailUrl()).into(imageView);
		}
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = 0;
		int count = getChildCount();
		if (count > 0) {
			int totalWidth = width - getPaddingLeft() - getPaddingRight();
			if (count == 1) {
				mGridSize = Math.min(mSingleImageSize, totalWidth);
			} else {
				mGridSize = (totalWidth - mGridSpacing * 2) / 3;
			}
			int spec = MeasureSpec.makeMeasureSpec(mGridSize, MeasureSpec.EXACTLY);
			for (int i = 0; i < count; i++) {
				getChildAt(i).measure(spec, spec);
			}
			height = mGridSize * mRowCount + mGridSpacing * (mRowCount - 1) + getPaddingTop() + getPaddingBottom();
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			int row = i / mColumnCount;
			int column = i % mColumnCount;
			int left = getPaddingLeft() + (mGridSize + mGridSpacing) * column;
			int top = getPaddingTop() + (mGridSize + mGridSpacing) * row;
			getChildAt(i).layout(left, top, left + mGridSize, top + mGridSize);
		}
	}
}
