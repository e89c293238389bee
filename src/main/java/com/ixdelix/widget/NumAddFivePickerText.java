/*
 * Shows a quantity picker whose plus and minus buttons step by five, with a text box between them
 * holding the count. After inflation, initView connects the buttons to clickListener and the box
 * to textWatcher. Taps leave the text alone and report the stepped value to the OnClickListen
 * given to setClickListen. Each text change keeps the box between 5 and maxnum, enables or
 * disables the buttons, and reports the count to the NumChangedListener if one is set.
 */
package com.ixdelix.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ixdelix.R;
import com.ixdelix.listener.NumChangedListener;

@SuppressLint("NewApi")
public class NumAddFivePickerText extends LinearLayout {
	private Button numadd = null;
	private Button numdes = null;
	private EditText numedit = null;

	private NumChangedListener numChangedListener = null;
	/**
	 * 最大的购买数量
	 */
	int maxnum = 999999;

	private OnClickListen clickListen;

	public NumAddFivePickerText(Context context) {
		super(context);
	}

	public NumAddFivePickerText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NumAddFivePickerText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setNumChangedListener(NumChangedListener numChangedListener) {
		this.numChangedListener = numChangedListener;
	}

	/** 设置文本框的点击事件 **/
	public void setNumEditClickListener(View.OnClickListener l) {
		numedit.setOnClickListener(l);
	}

	public boolean isEmpty() {
		return "".equals(numedit.getText().toString().trim()) || numedit.getText().toString().trim().length() == 0;
	}

	public void setMaxnum(int maxnum) {
		this.maxnum = maxnum;
	}

	public int getNum() {
		String numStr = numedit.getText().toString().trim();
		// Empty text counts as 5, the lowest value; text that is not an integer makes parseInt
		// throw NumberFormatException.
		int num = "".equals(numStr) || numStr.length() == 0 ? 5 : Integer.parseInt(numStr);
		return num;
	}

	public void setNum(int defaultNum) {
		// setNum(0) shows "5", and with maxnum 999999 setNum(1200000) shows "999999"; a value from
		// 1 to 4 is shown as given, then the text watcher raises it to 5.
		if (defaultNum <= 0) {
			defaultNum = 5;
		} else {
			if (defaultNum > maxnum) {
				defaultNum = maxnum;
			}
		}
		numedit.setText(String.valueOf(defaultNum));
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The child views exist only after inflation, so every method that touches them needs the
		// widget inflated from a layout holding these three ids.
		initView();
	}

	private void initView() {
		numadd = (Button) findViewById(R.id.increass_btn);
		numdes = (Button) findViewById(R.id.decreass_btn);
		numedit = (EditText) findViewById(R.id.goods_numEdt);

		numadd.setOnClickListener(clickListener);
		numdes.setOnClickListener(clickListener);
		numdes.setFocusable(false);

		numedit.addTextChangedListener(textWatcher);
		numedit.setSelection(numedit.length());
	}

	// 监听事件
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Empty text counts as 5 here too, so plus on an empty box proposes "10" and minus
			// proposes "0".
			int num = 5;
			String numStr = numedit.getText().toString().trim();
			if (!"".equals(numStr) && numStr.length() != 0) {
				num = Integer.parseInt(numStr);
			}
			// Both taps move focus from the box to the plus button; updating the box text is left
			// to the OnClickListen receiver.
			numedit.clearFocus();
			// 当点击的是添加按钮的时候
			if (v == numadd) {
				numadd.requestFocus();
				// There is no null check, so setClickListen must be called before any tap; with
				// "10" in the box, plus reports "15" with flag "1" and minus reports "5" with flag
				// "0".
				clickListen.onClick(v, String.valueOf(num + 5), "1");
			} else if (v == numdes) { // 当点击的是减小按钮
				numadd.requestFocus();
				clickListen.onClick(v, String.valueOf(num - 5), "0");
			}

		}
	};

	/**
	 * 文本框输入监听
	 */
	TextWatcher textWatcher = new TextWatcher() {// 编辑框数量输入改变监听

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			String numStr = s.toString().trim();
			if ("5".equals(numStr)) {
				numedit.setSelection(numedit.length());
				numdes.setEnabled(false);
			}

			if ("".equals(numStr) || numStr.length() == 0) {
				numdes.setEnabled(false);
			} else {
				numedit.setSelection(numedit.length());
				if (Integer.parseInt(numStr) < 5) {
					numdes.setEnabled(false);
					// This setText runs the watcher again with "5" before this pass ends, so this
					// pass stops here and the listener hears only 5.
					numedit.setText("5");
					return;
				}
				if (Integer.parseInt(numStr) > 5) {
					numdes.setEnabled(true);
				}
				// With maxnum 999999, typing "1000000" disables plus and rewrites the box to
				// "999999"; that nested pass reports 999999, and this pass then reports maxnum
				// again below.
				if (Integer.parseInt(numStr) == maxnum) {
					numadd.setEnabled(false);
				} else if (Integer.parseInt(numStr) < maxnum) {
					numadd.setEnabled(true);
				} else if (Integer.parseInt(numStr) > maxnum) {
					numadd.setEnabled(false);
					numedit.setText(String.valueOf(maxnum));
				}
			}
			if (numChangedListener != null) {
				if ("".equals(numStr) || numStr.length() == 0) {
					numChangedListener.numchanged(5);
				} else {
					if (Integer.parseInt(numStr) == 0) {
						numChangedListener.numchanged(5);
					} else if (Integer.parseInt(numStr) > maxnum) {
						numChangedListener.numchanged(maxnum);
					} else {
						numChangedListener.numchanged(Integer.parseInt(numStr));
					}
				}
			}
		}
	};

	public void setClickListen(OnClickListen e_click) {
		this.clickListen = e_click;
	}

	/**
	 * Receives a proposed count as text, plus "1" for plus or "0" for minus.
	 */
	public interface OnClickListen {
		void onClick(View view, String num, String addAndSubNum);

	}

}
