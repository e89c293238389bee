/*
 * Draws a ring progress indicator. Each setter stores its value and calls invalidate, and onDraw
 * rebuilds the picture from those fields. It sizes the ring from the smaller half-dimension of the
 * view and paints a grey track. Over it goes a gradient arc that runs clockwise from the top in
 * proportion to the progress, then the rounded percentage, moved up when a second line of text is
 * set. One shared Paint is reset before each pass.
 */
package com.ixdelix.widget.progressBar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环进度条：灰色底环上从顶部顺时针画出进度（0到100，颜色从起始色渐变到结束色），
 * 中间显示百分比，第二行文字在其下方。
 */
public class RoundProgressBar extends View {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mOval = new RectF();
	private double mProgress;
	private String mSecondText;
	private int mStartColor = Color.parseColor("#1BBB23");
	private int mEndColor = Color.parseColor("#1BBB23");

	public RoundProgressBar(Context context) {
		super(context);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCurrentProgress(double progress) {
		// Clamps to the 0–100 range: 150 becomes 100 and -5 becomes 0.
		mProgress = Math.max(0, Math.min(100, progress));
		invalidate();
	}

	public void setSecondText(String text) {
		mSecondText = text;
		invalidate();
	}

	public void setProgressStartColor(int color) {
		mStartColor = color;
		invalidate();
	}

	public void setProgressEndColor(int color) {
		mEndColor = color;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float density = getResources().getDisplayMetrics().density;
		float stroke = 6 * density;
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// The stroke is centred on the path, so insetting by the full stroke width keeps it inside
		// the view. At density 2 in a 200x100 px view, the stroke is 12, cx is 100, cy is 50 and
		// the radius is 38.
		float radius = Math.min(cx, cy) - stroke;
		if (radius <= 0) {
			return;
		}
		mOval.set(cx - radius, cy - radius, cx + radius, cy + radius);

		// The paint still holds the previous frame's gradient, so without this reset the grey
		// track would be drawn with that gradient.
		mPaint.setShader(null);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(stroke);
		mPaint.setColor(Color.parseColor("#eeeeee"));
		canvas.drawCircle(cx, cy, radius, mPaint);

		// SweepGradient and drawArc both start at 3 o'clock, so rotating by -90 starts the arc and
		// its colours at the top. A progress of 25 sweeps 90°.
		SweepGradient gradient = new SweepGradient(cx, cy, new int[] { mStartColor, mEndColor }, null);
		mPaint.setShader(gradient);
		canvas.save();
		canvas.rotate(-90, cx, cy);
		canvas.drawArc(mOval, 0, (float) (360 * mProgress / 100), false, mPaint);
		canvas.restore();

		mPaint.setShader(null);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setColor(Color.DKGRAY);
		mPaint.setTextSize(14 * density);
		boolean hasSecond = !TextUtils.isEmpty(mSecondText);
		// With a second line, the percentage baseline sits 2dp above the centre and the second
		// text 13dp below it. Without one, the baseline drops 5dp so the text looks centred.
		float firstY = hasSecond ? cy - 2 * density : cy + 5 * density;
		canvas.drawText(Math.round(mProgress) + "%", cx, firstY, mPaint);
		if (hasSecond) {
			mPaint.setTextSize(11 * density);
			canvas.drawText(mSecondText, cx, cy + 13 * density, mPaint);
		}
	}
}
