/*
 * Zoomable image view built from three matrices: a base matrix that fits the drawable centred in
 * the view, a support matrix that holds the user's zoom and pan, and their product, which is what
 * gets drawn. Gesture callbacks change the support matrix and call applyMatrix. applyMatrix pulls
 * the image back into bounds and writes the same correction into the support matrix. resetMatrix
 * rebuilds the base matrix whenever the drawable or the size changes. Touch handling lets the
 * parent intercept only at 1× with one finger.
 */
package com.ixdelix.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可缩放的图片：图片先居中完整显示；双指缩放（1到3倍），双击在1倍和2倍间切换，放大后可拖动查看。
 * 放大时不让父控件（ViewPager）拦截拖动。
 */
public class PhotoView extends ImageView {

	private static final float MAX_SCALE = 3f;
	private final Matrix mBaseMatrix = new Matrix();
	private final Matrix mSuppMatrix = new Matrix();
	private final Matrix mDrawMatrix = new Matrix();
	/**
	 * Scratch array for reading matrix values in getScale.
	 */
	private final float[] mValues = new float[9];
	private final ScaleGestureDetector mScaleDetector;
	private final GestureDetector mGestureDetector;

	public PhotoView(Context context) {
		this(context, null);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// With the MATRIX scale type, setImageMatrix alone decides how the drawable is placed.
		super.setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// Clamped to between 1 and 3; for example, current 2.5 with factor 1.5 gives 3.75,
				// which is clamped to 3, so the applied factor is 1.2.
				float target = Math.max(1f, Math.min(MAX_SCALE, getScale() * detector.getScaleFactor()));
				float factor = target / getScale();
				mSuppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				applyMatrix();
				return true;
			}
		});
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// Any zoom above 1 goes back to 1; at 1 it doubles around the tapped point.
				float target = getScale() > 1f ? 1f : 2f;
				float factor = target / getScale();
				mSuppMatrix.postScale(factor, factor, e.getX(), e.getY());
				applyMatrix();
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// Pans only while zoomed, since at 1× the image already fits.
				if (getScale() > 1f) {
					mSuppMatrix.postTranslate(-distanceX, -distanceY);
					applyMatrix();
				}
				return true;
			}
		});
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// ImageView's constructor may set a drawable before this class's fields exist.
		if (mSuppMatrix != null) {
			resetMatrix();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// A new size needs a new fit, and any zoom is dropped.
		resetMatrix();
	}

	private float getScale() {
		mSuppMatrix.getValues(mValues);
		// Horizontal scale of the support matrix only, which is the zoom relative to the fitted
		// size; zoom is uniform, so X and Y agree.
		return mValues[Matrix.MSCALE_X];
	}

	/** 图片居中完整显示，缩放还原为1倍 */
	private void resetMatrix() {
		Drawable d = getDrawable();
		mSuppMatrix.reset();
		mBaseMatrix.reset();
		// With no drawable, a drawable without an intrinsic size, or a view not yet laid out, the
		// base matrix stays identity.
		if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && getWidth() > 0) {
			mBaseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
					new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		}
		applyMatrix();
	}

	/** 放大后把图片限制在控件内：图片比控件小的方向居中，大的方向不留空白 */
	private void applyMatrix() {
		Drawable d = getDrawable();
		if (d != null) {
			// Base first, then support, so zoom and pan act in view coordinates.
			mDrawMatrix.set(mBaseMatrix);
			mDrawMatrix.postConcat(mSuppMatrix);
			RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			mDrawMatrix.mapRect(rect);
			float dx = 0, dy = 0;
			// Narrower than the view: centre it. For example, width 1080 with the image 800 wide
			// at left 50 gives dx 90. Wider: close any gap at the left or right edge.
			if (rect.width() <= getWidth()) {
				dx = (getWidth() - rect.width()) / 2 - rect.left;
			} else if (rect.left > 0) {
				dx = -rect.left;
			} else if (rect.right < getWidth()) {
				dx = getWidth() - rect.right;
			}
			if (rect.height() <= getHeight()) {
				dy = (getHeight() - rect.height()) / 2 - rect.top;
			} else if (rect.top > 0) {
				dy = -rect.top;
			} else if (rect.bottom < getHeight()) {
				dy = getHeight() - rect.bottom;
			}
			// Stored in the support matrix too, so the next gesture starts from the corrected
			// position.
			mSuppMatrix.postTranslate(dx, dy);
			mDrawMatrix.postTranslate(dx, dy);
			setImageMatrix(mDrawMatrix);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getParent() != null) {
			// The parent may intercept only at 1× with a single pointer, so a pager can still
			// swipe between unzoomed images.
			getParent().requestDisallowInterceptTouchEvent(getScale() > 1f || event.getPointerCount() > 1);
		}
		mScaleDetector.onTouchEvent(event);
		mGestureDetector.onTouchEvent(event);
		// Always true, so this view keeps receiving the rest of each gesture.
		return true;
	}
}
