/*
 * Draws a two-state toggle by hand: a rounded track, green when checked and grey otherwise, with a
 * white knob at the right end when checked and the left end otherwise. CompoundButton toggles the
 * state on click. onMeasure asks for 50 by 30 dp unless the parent's spec decides the size.
 */
package com.ixdelix.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * 开关按钮：点击切换选中状态，选中时滑块在右侧、底色为绿色。
 */
public class SwitchButton extends CompoundButton {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRect = new RectF();

	public SwitchButton(Context context) {
		this(context, null);
	}

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		// resolveSize keeps the 50x30 dp size under AT_MOST when it fits and takes the given size
		// under EXACTLY.
		setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
				resolveSize((int) (30 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float h = getHeight();
		float w = getWidth();
		mRect.set(0, 0, w, h);
		mPaint.setColor(isChecked() ? Color.parseColor("#1e902b") : Color.parseColor("#cccccc"));
		canvas.drawRoundRect(mRect, h / 2, h / 2, mPaint);
		// The knob is 2 dp smaller than half the height, so it sits inside the track. For example,
		// a height of 90 px at density 3 gives a radius of 39 px.
		float radius = h / 2 - 2 * getResources().getDisplayMetrics().density;
		float cx = isChecked() ? w - h / 2 : h / 2;
		mPaint.setColor(Color.WHITE);
		canvas.drawCircle(cx, h / 2, radius, mPaint);
	}
}
