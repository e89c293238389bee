/*
 * Draws a centred row of page dots with one highlighted. setUpView changes the count and requests
 * a layout, because the width depends on the count; setSelectIndex only redraws.
 */
package com.ixdelix.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 翻页小圆点：setUpView 给出点数，setSelectIndex 选中其中一个（白色，其余为半透明灰）。
 */
public class IndicatorView extends View {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int mCount;
	private int mSelectIndex;

	public IndicatorView(Context context) {
		super(context);
	}

	public IndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setUpView(int count) {
		mCount = count;
		// Keeps the selection in range when the count shrinks; for example, index 4 with a new
		// count of 3 resets to 0.
		if (mSelectIndex >= count) {
			mSelectIndex = 0;
		}
		requestLayout();
		invalidate();
	}

	public void setSelectIndex(int index) {
		mSelectIndex = index;
		invalidate();
	}

	public int getSelectIndex() {
		return mSelectIndex;
	}

	private float dp(float value) {
		return value * getResources().getDisplayMetrics().density;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 12dp per dot; for example, 5 dots at density 2 ask for 120 px wide and 24 px tall.
		int width = (int) (mCount * dp(12));
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize((int) dp(12), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Nothing is drawn for zero or one page.
		if (mCount <= 1) {
			return;
		}
		float step = dp(12);
		// Centre of the first dot: half the leftover width, plus half a step.
		float start = (getWidth() - step * mCount) / 2 + step / 2;
		for (int i = 0; i < mCount; i++) {
			mPaint.setColor(i == mSelectIndex ? Color.WHITE : 0x88888888);
			canvas.drawCircle(start + i * step, getHeight() / 2f, dp(3), mPaint);
		}
	}
}
