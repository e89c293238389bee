/*
 * Six-digit code entry built from two stacked layers: a row of six equal-width boxes underneath,
 * and over them a transparent, cursorless numeric EditText that takes the real input. Every text
 * change redraws the boxes from the EditText through showContent. It then tells the listener
 * either that a character was removed or that all six are filled. Password mode changes only what
 * the boxes show; getInputContent still returns the real digits.
 */
package com.ixdelix.widget.VerificationCode;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 六位验证码/支付密码输入框：一排六个格子，上面盖一个透明的输入框。输满六位回调 inputComplete，
 * 删除时回调 deleteContent。密码模式下格子里显示圆点。
 */
public class VerificationCodeView extends RelativeLayout {

	private static final int COUNT = 6;
	private final EditText mEditText;
	/**
	 * Box i shows character i of the input; boxes past the input length stay empty.
	 */
	private final TextView[] mTextViews = new TextView[COUNT];
	private InputCompleteListener mInputCompleteListener;
	private boolean mPwdMode;

	public VerificationCodeView(Context context) {
		this(context, null);
	}

	public VerificationCodeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		LinearLayout boxes = new LinearLayout(context);
		boxes.setOrientation(LinearLayout.HORIZONTAL);
		for (int i = 0; i < COUNT; i++) {
			TextView box = new TextView(context);
			box.setGravity(Gravity.CENTER);
			box.setTextSize(20);
			box.setTextColor(Color.BLACK);
			GradientDrawable border = new GradientDrawable();
			border.setColor(Color.WHITE);
			// A 1 dp stroke, truncated to whole pixels, so density 1.5 gives 1 px.
			border.setStroke((int) density, Color.parseColor("#cccccc"));
			box.setBackgroundDrawable(border);
			// Width 0 with weight 1 splits the row evenly across the six boxes.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, (int) (44 * density), 1);
			boxes.addView(box, params);
			mTextViews[i] = box;
		}
		// Added first, so the EditText added later is drawn on top and receives touches and focus.
		addView(boxes, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		mEditText = new EditText(context);
		mEditText.setId(com.ixdelix.R.id.icv_edit);
		mEditText.setBackgroundColor(Color.TRANSPARENT);
		// Transparent text and a hidden cursor keep the typed digits invisible, so only the boxes
		// beneath show the input.
		mEditText.setTextColor(Color.TRANSPARENT);
		mEditText.setCursorVisible(false);
		mEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
		// Caps the input at six characters, so a longer paste is cut and the length never exceeds
		// COUNT.
		mEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(COUNT) });
		mEditText.addTextChangedListener(new TextWatcher() {
			private int mBefore;

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// The length before each change, which afterTextChanged compares to tell a
				// deletion from an insertion.
				mBefore = s.length();
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Redraws the boxes even when no listener is set.
				showContent();
				if (mInputCompleteListener == null) {
					return;
				}
				// A shorter result, such as 4 characters dropping to 3, reports a delete. This
				// includes clearInputContent when there was text. Any change that ends at six
				// characters reports completion; a change that keeps the same length below six
				// reports nothing.
				if (s.length() < mBefore) {
					mInputCompleteListener.deleteContent();
				} else if (s.length() == COUNT) {
					mInputCompleteListener.inputComplete();
				}
			}
		});
		addView(mEditText, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (44 * density)));
	}

	private void showContent() {
		String content = mEditText.getText().toString();
		for (int i = 0; i < COUNT; i++) {
			if (i < content.length()) {
				// In password mode each filled box shows a dot instead of the digit.
				mTextViews[i].setText(mPwdMode ? "●" : String.valueOf(content.charAt(i)));
			} else {
				mTextViews[i].setText("");
			}
		}
	}

	public void setPwdMode(boolean pwdMode) {
		mPwdMode = pwdMode;
		// Redraws at once, so switching modes also applies to digits already typed.
		showContent();
	}

	public void setInputCompleteListener(InputCompleteListener listener) {
		mInputCompleteListener = listener;
	}

	public String getInputContent() {
		return mEditText.getText().toString();
	}

	public void clearInputContent() {
		mEditText.setText("");
	}

	public EditText getEditText() {
		return mEditText;
	}

	public interface InputCompleteListener {
		void inputComplete();

		void deleteContent();
	}
}
