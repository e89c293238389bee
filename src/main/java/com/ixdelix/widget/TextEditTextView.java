/*
 * An EditText that tells a listener when the back key is released, before the input method handles
 * the key. Callers can use this to react to the keyboard being dismissed with back.
 */
package com.ixdelix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * 能得知软键盘被返回键收起的输入框：键盘打开时按返回键，先回调 OnKeyBoardHideListener。
 */
public class TextEditTextView extends EditText {

	private OnKeyBoardHideListener mOnKeyBoardHideListener;

	public TextEditTextView(Context context) {
		super(context);
	}

	public TextEditTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnKeyBoardHideListener(OnKeyBoardHideListener listener) {
		mOnKeyBoardHideListener = listener;
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
				&& mOnKeyBoardHideListener != null) {
			mOnKeyBoardHideListener.onKeyHide(keyCode, event);
		}
		return super.onKeyPreIme(keyCode, event);
	}

	public interface OnKeyBoardHideListener {
		void onKeyHide(int keyCode, KeyEvent event);
	}
}
