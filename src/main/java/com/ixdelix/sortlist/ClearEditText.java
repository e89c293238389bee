/*
 * Shows or hides the right compound drawable as the clear icon, and treats an ACTION_UP inside
 * that drawable's column as a clear tap. Visibility is recomputed both on text changes, because
 * the view registers itself as its own TextWatcher, and on focus changes.
 */
package com.ixdelix.sortlist;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 带清除按钮的输入框：有文字且获得焦点时右边显示清除按钮（布局给了右侧图标就用它，否则画一个灰色圆点），
 * 点击它清空文字并回调 OnClearClick。
 */
public class ClearEditText extends EditText implements TextWatcher {

	private Drawable mClearDrawable;
	private OnClearClick mOnClearClick;

	public ClearEditText(Context context) {
		this(context, null);
	}

	public ClearEditText(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Index 2 is the right-hand drawable; an icon from the layout is captured here before
		// being hidden.
		mClearDrawable = getCompoundDrawables()[2];
		if (mClearDrawable == null) {
			// Fallback is a 16dp grey circle, e.g. 32 px at density 2.
			int size = (int) (16 * context.getResources().getDisplayMetrics().density);
			GradientDrawable circle = new GradientDrawable();
			circle.setShape(GradientDrawable.OVAL);
			circle.setColor(Color.parseColor("#bbbbbb"));
			circle.setSize(size, size);
			mClearDrawable = circle;
		}
		// setCompoundDrawables does not set bounds itself, so they are fixed once here.
		mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
		// Starts hidden until a text or focus change shows it.
		setClearIconVisible(false);
		addTextChangedListener(this);
	}

	public void setOnClearClickLister(OnClearClick onClearClick) {
		mOnClearClick = onClearClick;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Checks the current right drawable, so taps do nothing while the icon is hidden.
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
			// The hit band lies between width minus total right padding and width minus plain
			// padding; e.g. width 300, total 50, padding 10 gives x in (250, 290), and y is not
			// checked.
			boolean touchable = event.getX() > (getWidth() - getTotalPaddingRight())
					&& event.getX() < (getWidth() - getPaddingRight());
			if (touchable) {
				// setText triggers onTextChanged, which hides the icon.
				setText("");
				if (mOnClearClick != null) {
					mOnClearClick.onClearListener();
				}
			}
		}
		// The event still reaches EditText, so normal cursor handling also runs after a clear.
		return super.onTouchEvent(event);
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, android.graphics.Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		if (mClearDrawable != null) {
			// Gaining focus with text shows the icon; losing focus always hides it.
			setClearIconVisible(focused && getText().length() > 0);
		}
	}

	private void setClearIconVisible(boolean visible) {
		Drawable[] drawables = getCompoundDrawables();
		// Leaves the left, top and bottom drawables unchanged.
		setCompoundDrawables(drawables[0], drawables[1], visible ? mClearDrawable : null, drawables[3]);
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int count, int after) {
		if (mClearDrawable != null) {
			setClearIconVisible(hasFocus() && s.length() > 0);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	/**
	 * Notified after the icon tap has cleared the text.
	 */
	public interface OnClearClick {
		void onClearListener();
	}
}
