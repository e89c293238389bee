/*
 * Scales a registered header image while the user pulls down past the top, and animates it back on
 * release. Nothing happens until setmHeaderView is called with a header that has been laid out.
 */
package com.ixdelix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.ScrollView;

/**
 * 下拉放大头部图片的ScrollView：滚动到顶部后继续下拉，头部图片随手指放大（最多1.5倍），松手后恢复。
 */
public class PullScrollView extends ScrollView {

	private static final float MAX_SCALE = 1.5f;
	private ImageView mHeaderView;
	/**
	 * -1 means no pull start has been recorded for the current gesture.
	 */
	private float mStartY = -1;

	public PullScrollView(Context context) {
		super(context);
	}

	public PullScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setmHeaderView(ImageView headerView) {
		mHeaderView = headerView;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mHeaderView != null && mHeaderView.getHeight() > 0) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_MOVE:
				// Acts only at the very top; elsewhere, moves go to normal scrolling.
				if (getScrollY() == 0) {
					if (mStartY < 0) {
						// The first move at the top becomes the pull origin, so the pull is
						// counted from where the top was reached.
						mStartY = ev.getY();
					}
					float dy = ev.getY() - mStartY;
					if (dy > 0) {
						// For example, a 400 px header pulled 200 px gives 1 + 200/800 = 1.25; the
						// scale caps at 1.5 after a 400 px pull.
						float scale = Math.min(MAX_SCALE, 1 + dy / (2f * mHeaderView.getHeight()));
						mHeaderView.setPivotX(mHeaderView.getWidth() / 2f);
						// Pivot at top centre, so the image grows downward and out to both sides.
						mHeaderView.setPivotY(0);
						mHeaderView.setScaleX(scale);
						mHeaderView.setScaleY(scale);
						// Consumed, so the scroll view doesn't also scroll.
						return true;
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mStartY = -1;
				if (mHeaderView.getScaleY() != 1f) {
					// Eased back to 1 over 200 ms.
					mHeaderView.animate().scaleX(1f).scaleY(1f).setDuration(200).start();
				}
				break;
			}
		}
		return super.onTouchEvent(ev);
	}
}
