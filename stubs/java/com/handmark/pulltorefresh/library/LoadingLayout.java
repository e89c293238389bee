/*
 * Only the vertical header layout is inflated here, whatever the scroll direction, unlike the
 * library, which inflates a horizontal layout for horizontal pulls.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynora.framework.R;

/**
 * Stand-in for Android-PullToRefresh's loading layout: the header (pull down) or footer (pull up)
 * of a PullToRefreshBase, inflated from pull_to_refresh_header_vertical. It shows an arrow and a
 * label while pulled, and a progress indicator while refreshing.
 */
class LoadingLayout extends FrameLayout {

	private final View mInnerLayout;
	private final ImageView mHeaderImage;
	private final View mHeaderProgress;
	private final TextView mHeaderText;
	private final boolean mIsHeader;

	private final String mPullLabel;
	private final String mRefreshingLabel;
	private final String mReleaseLabel;

	LoadingLayout(Context context, boolean isHeader) {
		super(context);
		mIsHeader = isHeader;
		LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header_vertical, this);

		mInnerLayout = findViewById(R.id.fl_inner);
		mHeaderImage = (ImageView) findViewById(R.id.pull_to_refresh_image);
		mHeaderProgress = findViewById(R.id.pull_to_refresh_progress);
		mHeaderText = (TextView) findViewById(R.id.pull_to_refresh_text);

		// 头部贴着列表的上边出现，尾部贴着下边
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mInnerLayout.getLayoutParams();
		lp.gravity = isHeader ? Gravity.BOTTOM : Gravity.TOP;
		mInnerLayout.setLayoutParams(lp);

		if (isHeader) {
			mPullLabel = context.getString(R.string.pull_to_refresh_pull_label);
			mRefreshingLabel = context.getString(R.string.pull_to_refresh_refreshing_label);
			mReleaseLabel = context.getString(R.string.pull_to_refresh_release_label);
		} else {
			mPullLabel = context.getString(R.string.pull_to_refresh_from_bottom_pull_label);
			mRefreshingLabel = context.getString(R.string.pull_to_refresh_from_bottom_refreshing_label);
			mReleaseLabel = context.getString(R.string.pull_to_refresh_from_bottom_release_label);
		}

		mHeaderImage.setImageResource(R.drawable.default_ptr_flip);
		reset();
	}

	/** Height of the header when fully shown: pulling this far makes a release start a refresh. */
	int getContentSize() {
		int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
		mInnerLayout.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		return mInnerLayout.getMeasuredHeight();
	}

	void pullToRefresh() {
		mHeaderText.setText(mPullLabel);
		// The arrow jumps straight to its angle here, while the library's flip layout turns it
		// with a short rotate animation.
		mHeaderImage.setRotation(mIsHeader ? 0 : 180);
	}

	void releaseToRefresh() {
		mHeaderText.setText(mReleaseLabel);
		mHeaderImage.setRotation(mIsHeader ? 180 : 0);
	}

	void refreshing() {
		mHeaderText.setText(mRefreshingLabel);
		mHeaderImage.setVisibility(View.INVISIBLE);
		mHeaderProgress.setVisibility(View.VISIBLE);
	}

	void reset() {
		pullToRefresh();
		mHeaderImage.setVisibility(View.VISIBLE);
		mHeaderProgress.setVisibility(View.GONE);
	}
}
