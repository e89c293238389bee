/*
 * Divides its width into five equal cells and draws a star in the middle of each: gold for the
 * first mSelectNums stars, grey for the rest. Its preferred size is the constructor's width and
 * height, adjusted by the parent's measure specs. When touchable, down and move events map the
 * touch x to a star count through setSelectNums, which clamps to 0..5 and redraws.
 */
package com.ixdelix.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

/**
 * 五星评分条：宽 width、高 height 的五颗星，前 selectNums 颗为金色。可触摸时按手指位置选 1 到 5 星。
 */
public class FiveStarsSeekBar extends View {

	private static final int STAR_COUNT = 5;
	private final int mWidth;
	private final int mHeight;
	private final boolean mTouchable;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path mStarPath = new Path();
	/**
	 * Starts with all five stars selected.
	 */
	private int mSelectNums = STAR_COUNT;

	public FiveStarsSeekBar(Context context, int width, int height, boolean touchable) {
		super(context);
		mWidth = width;
		mHeight = height;
		mTouchable = touchable;
	}

	public void setSelectNums(int selectNums) {
		// Clamps the count: -2 becomes 0, and 7 becomes 5.
		mSelectNums = Math.max(0, Math.min(STAR_COUNT, selectNums));
		invalidate();
	}

	public int getSelectNums() {
		return mSelectNums;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// resolveSize keeps the requested size unless the parent's spec is exact or tighter; for
		// example, width 200 under AT_MOST 150 gives 150.
		setMeasuredDimension(resolveSize(mWidth, widthMeasureSpec), resolveSize(mHeight, heightMeasureSpec));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!mTouchable) {
			return super.onTouchEvent(event);
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
			// Keeps a scrolling parent from taking over the gesture while the finger drags across
			// the stars.
			getParent().requestDisallowInterceptTouchEvent(true);
			float cell = getWidth() / (float) STAR_COUNT;
			// Width 250 gives 50px cells, so x 120 gives 2 + 1 = 3 stars, and an x past the right
			// edge is clamped to 5.
			setSelectNums((int) (event.getX() / cell) + 1);
		}
		// When touchable, every event is consumed, including up, so the whole gesture stays with
		// this view.
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cell = getWidth() / (float) STAR_COUNT;
		// The radius is 90% of half the smaller of the cell width and the height, which leaves a
		// small gap between stars.
		float radius = Math.min(cell, getHeight()) / 2f * 0.9f;
		for (int i = 0; i < STAR_COUNT; i++) {
			mPaint.setColor(i < mSelectNums ? Color.parseColor("#ffb400") : Color.parseColor("#dddddd"));
			buildStar(cell * i + cell / 2, getHeight() / 2f, radius);
			canvas.drawPath(mStarPath, mPaint);
		}
	}

	/** 五角星：外顶点与内顶点交替，共十个点 */
	private void buildStar(float cx, float cy, float outer) {
		float inner = outer * 0.4f;
		mStarPath.reset();
		for (int i = 0; i < 10; i++) {
			// Points step by π/5 (36°) starting at −π/2, so the first point, an outer one, is
			// straight up. Even indexes are outer points, and odd ones are inner points at 40% of
			// the radius.
			double angle = Math.PI / 5 * i - Math.PI / 2;
			float r = i % 2 == 0 ? outer : inner;
			float x = (float) (cx + r * Math.cos(angle));
			float y = (float) (cy + r * Math.sin(angle));
			if (i == 0) {
				mStarPath.moveTo(x, y);
			} else {
				mStarPath.lineTo(x, y);
			}
		}
		mStarPath.close();
	}
}
