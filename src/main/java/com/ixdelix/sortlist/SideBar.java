/*
 * Draws LETTERS in equal horizontal bands from top to bottom and maps a touch's y to a band index.
 * mChoose remembers the highlighted band, so the listener fires only when the finger enters a
 * different letter, not on every move. Lifting or cancelling resets it to -1, so touching the same
 * letter again reports it again.
 */
package com.ixdelix.sortlist;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 右侧字母索引栏：A 到 Z 和 #。手指按住或滑过时，回调所在的字母，并在 setTextView 给的文字控件中显示它；
 * 松手后索引栏背景恢复透明、提示文字隐藏。
 */
public class SideBar extends View {

	public static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
			"O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	private OnTouchingLetterChangedListener mListener;
	private int mChoose = -1;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private TextView mTextDialog;

	public SideBar(Context context) {
		super(context);
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTextView(TextView textDialog) {
		mTextDialog = textDialog;
	}

	/** 设置高亮的字母位置，-1 表示不高亮 */
	public void setChoose(int choose) {
		mChoose = choose;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		mListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getHeight();
		int width = getWidth();
		// Each letter gets height/27 pixels, and the text size is 80% of that but at most 12dp.
		float singleHeight = height / (float) LETTERS.length;
		mPaint.setTextSize(Math.min(singleHeight * 0.8f, 12 * getResources().getDisplayMetrics().density));
		for (int i = 0; i < LETTERS.length; i++) {
			mPaint.setColor(i == mChoose ? Color.parseColor("#1e902b") : Color.parseColor("#666666"));
			mPaint.setFakeBoldText(i == mChoose);
			float x = width / 2f - mPaint.measureText(LETTERS[i]) / 2;
			// y is the baseline at the bottom of band i, e.g. with 540 px each band is 20 px and
			// "A" sits on y = 20.
			float y = singleHeight * i + singleHeight;
			canvas.drawText(LETTERS[i], x, y, mPaint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// E.g. height 540 and y = 95 give (int)(95/540*27) = 4, "E". The cast truncates toward
		// zero, so a slightly negative y still maps to 0, while y at or past the bottom gives 27
		// or more and is ignored.
		int index = (int) (event.getY() / getHeight() * LETTERS.length);
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			setBackgroundColor(Color.TRANSPARENT);
			mChoose = -1;
			invalidate();
			if (mTextDialog != null) {
				mTextDialog.setVisibility(View.INVISIBLE);
			}
			break;
		default:
			// Translucent dark backdrop while pressed, set again on each move event.
			setBackgroundColor(Color.parseColor("#33000000"));
			// Only a change of band fires the listener and updates the dialog text.
			if (index != mChoose && index >= 0 && index < LETTERS.length) {
				if (mListener != null) {
					mListener.onTouchingLetterChanged(LETTERS[index]);
				}
				if (mTextDialog != null) {
					mTextDialog.setText(LETTERS[index]);
					mTextDialog.setVisibility(View.VISIBLE);
				}
				mChoose = index;
				invalidate();
			}
			break;
		}
		// Returns true without calling super, so the whole gesture stays here and no
		// OnTouchListener or onTouchEvent runs.
		return true;
	}

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}
}
