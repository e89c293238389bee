package com.contrarywind.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.contrarywind.adapter.WheelAdapter;
import com.contrarywind.listener.OnItemSelectedListener;

/**
 * Stand-in for Android-PickerView's WheelView (com.contrarywind.view): a vertical picker that
 * shows five items of a WheelAdapter with the current one in the middle between two lines.
 * Dragging turns it item by item (around, when cyclic); tapping an item above or below the middle
 * turns it there. When a turn ends on another item, the OnItemSelectedListener is told.
 */
public class WheelView extends View {
	private static final int VISIBLE_ITEMS = 5;

	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mLinePaint = new Paint();
	private final int mItemHeight;
	private final int mTouchSlop;

	private WheelAdapter mAdapter;
	private OnItemSelectedListener mOnItemSelectedListener;
	private boolean mIsCyclic = true;
	private int mCurrentItem = 0;
	private float mOffset = 0;//拖动中的偏移

	private float mDownY, mLastY;
	private int mDownItem;
	private boolean mMoved;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics());
		mTextPaint.setTextSize(textSize);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mLinePaint.setColor(0xFFD5D5D5);
		mItemHeight = (int) (textSize * 2.2f);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setAdapter(WheelAdapter adapter) {
		mAdapter = adapter;
		setCurrentItem(mCurrentItem);
	}

	public void setCyclic(boolean cyclic) {
		mIsCyclic = cyclic;
		invalidate();
	}

	public void setOnItemSelectedListener(OnItemSelectedListener listener) {
		mOnItemSelectedListener = listener;
	}

	public void setCurrentItem(int currentItem) {
		mCurrentItem = normalize(currentItem);
		mOffset = 0;
		invalidate();
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	private int getItemsCount() {
		return mAdapter == null ? 0 : mAdapter.getItemsCount();
	}

	/** The index as an item of the adapter: wrapped when cyclic, else kept inside. */
	private int normalize(int index) {
		int count = getItemsCount();
		if (count == 0) {
			return 0;
		}
		if (mIsCyclic) {
			return (index % count + count) % count;
		}
		return Math.max(0, Math.min(index, count - 1));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = mItemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = getItemsCount();
		float centerY = getHeight() / 2f;
		float centerX = getWidth() / 2f;
		canvas.drawLine(0, centerY - mItemHeight / 2f, getWidth(), centerY - mItemHeight / 2f, mLinePaint);
		canvas.drawLine(0, centerY + mItemHeight / 2f, getWidth(), centerY + mItemHeight / 2f, mLinePaint);
		if (count == 0) {
			return;
		}
		Paint.FontMetrics fm = mTextPaint.getFontMetrics();
		float baseline = -(fm.ascent + fm.descent) / 2f;
		int half = VISIBLE_ITEMS / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = mCurrentItem + i;
			if (mIsCyclic) {
				index = normalize(index);
			} else if (index < 0 || index >= count) {
				continue;
			}
			float y = centerY + i * mItemHeight + mOffset;
			boolean center = Math.abs(y - centerY) < mItemHeight / 2f;
			mTextPaint.setColor(center ? 0xFF2A2A2A : 0xFFA8A8A8);
			canvas.drawText(String.valueOf(mAdapter.getItem(index)), centerX, y + baseline, mTextPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getItemsCount() == 0) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = mLastY = event.getY();
			mDownItem = mCurrentItem;
			mMoved = false;
			getParent().requestDisallowInterceptTouchEvent(true);
			return true;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(event.getY() - mDownY) > mTouchSlop) {
				mMoved = true;
			}
			if (mMoved) {
				turn(event.getY() - mLastY);
			}
			mLastY = event.getY();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!mMoved && event.getAction() == MotionEvent.ACTION_UP) {
				// 点击中间上下的条目，转到该条目
				int rows = Math.round((event.getY() - getHeight() / 2f) / mItemHeight);
				mCurrentItem = normalize(mCurrentItem + rows);
			}
			mOffset = 0;
			invalidate();
			if (mCurrentItem != mDownItem && mOnItemSelectedListener != null) {
				mOnItemSelectedListener.onItemSelected(mCurrentItem);
			}
			return true;
		}
		return false;
	}

	/** A click without a touch point (accessibility, the start harness) turns to the next item, as a tap below the middle does. */
	@Override
	public boolean performClick() {
		super.performClick();
		int before = mCurrentItem;
		mCurrentItem = normalize(mCurrentItem + 1);
		invalidate();
		if (mCurrentItem != before && mOnItemSelectedListener != null) {
			mOnItemSelectedListener.onItemSelected(mCurrentItem);
		}
		return true;
	}

	/** Moves the items by dy; each half item passed the middle changes the current item. */
	private void turn(float dy) {
		mOffset += dy;
		while (mOffset > mItemHeight / 2f) {
			if (!mIsCyclic && mCurrentItem == 0) {
				mOffset = Math.min(mOffset, mItemHeight / 2f);
				break;
			}
			mCurrentItem = normalize(mCurrentItem - 1);
			mOffset -= mItemHeight;
		}
		while (mOffset < -mItemHeight / 2f) {
			if (!mIsCyclic && mCurrentItem == getItemsCount() - 1) {
				mOffset = Math.max(mOffset, -mItemHeight / 2f);
				break;
			}
			mCurrentItem = normalize(mCurrentItem + 1);
			mOffset += mItemHeight;
		}
		invalidate();
	}
}
