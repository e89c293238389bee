/*
 * Shows a quantity picker whose plus and minus buttons step by one around a text box holding the
 * count. After inflation, initView connects the buttons to clickListener and the box to
 * textWatcher. Taps leave the text alone and report the stepped value to the OnClickListen given
 * to setClickListen. Each text change sets which buttons are enabled, caps the count at maxnum and
 * reports it to the NumChangedListener if one is set. hideReduceBtn collapses the minus button and
 * box so only plus shows, and a plus tap brings them back.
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
public class NumPickerText extends LinearLayout {

	private Button numadd = null;
	private Button numdes = null;
	private EditText numedit = null;

	private NumChangedListener numChangedListener = null;
	private OnClickListen clickListen;

	/**
	 * 最大的购买数量
	 */
	int maxnum = 999999;

	public NumPickerText(Context context) {
		super(context);
	}

	public NumPickerText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NumPickerText(Context context, AttributeSet attrs, int defStyle) {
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
		// getNum reads empty text as 1, while the click handler reads it as 0 and the watcher
		// reports it as 1.
		int num = "".equals(numStr) || numStr.length() == 0 ? 1 : Integer.parseInt(numStr);
		return num;
	}

	public void hideReduceBtn() {
		numdes.setVisibility(View.GONE);
		// GONE rather than INVISIBLE, so both views also give up their space in the layout.
		numedit.setVisibility(View.GONE);
	}

	public void showReduceBtn() {
		numdes.setVisibility(View.VISIBLE);
		numedit.setVisibility(View.VISIBLE);
	}

	public void setNormalNum(int defaultNum) {
		// Caps at maxnum but sets no lower bound, so 0 or a negative count reaches the box as
		// given; setNum behaves the same way.
		if (defaultNum > maxnum) {
			defaultNum = maxnum;
		}
		numedit.setText(String.valueOf(defaultNum));
	}

	public void setNum(int defaultNum) {
		if (defaultNum > maxnum) {
			defaultNum = maxnum;
		}
		numedit.setText(String.valueOf(defaultNum));
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The children are looked up only here after inflation, so a widget built in code without
		// this layout leaves these fields null.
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
			// Empty text counts as 0, so plus on an empty box proposes "1" and minus proposes "0".
			int num = 0;
			String numStr = numedit.getText().toString().trim();
			if (!"".equals(numStr) && numStr.length() != 0) {
				num = Integer.parseInt(numStr);
			}
			numedit.clearFocus();
			// 当点击的是添加按钮的时候
			if (v == numadd) {
				numadd.requestFocus();
				// A plus tap undoes hideReduceBtn so the count can be seen and lowered again.
				if (numdes.getVisibility() == View.GONE) {
					numdes.setVisibility(View.VISIBLE);
				}
				if (numedit.getVisibility() == View.GONE) {
					numedit.setVisibility(View.VISIBLE);
				}
				clickListen.onClick(v, String.valueOf(num + 1), "1");
			} else if (v == numdes) { // 当点击的是减小按钮
				numadd.requestFocus();
				// A count of 0 or below reports "0" rather than going negative; with "3" in the
				// box, minus reports "2" with flag "0". clickListen has no null check, so it must
				// be set before any tap.
				if (num <= 0) {
					clickListen.onClick(v, "0", "0");
				} else {
					clickListen.onClick(v, String.valueOf(num - 1), "0");
				}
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
			if ("".equals(numStr) || numStr.length() == 0) {
				numdes.setEnabled(false);
			} else {
				numedit.setSelection(numedit.length());
				// Minus is disabled at 0 and enabled from 1 up; a negative count leaves it as it
				// was.
				if (Integer.parseInt(numStr) == 0) {
					numdes.setEnabled(false);
				}
				if (Integer.parseInt(numStr) >= 1) {
					numdes.setEnabled(true);
				}

				// Above maxnum, plus is disabled and the box is rewritten, which reruns this
				// watcher with maxnum before this pass also reports maxnum.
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
				// Both empty text and "0" are reported as 1, so a box showing 0 still reports a
				// count of 1.
				if ("".equals(numStr) || numStr.length() == 0) {
					numChangedListener.numchanged(1);
				} else {
					if (Integer.parseInt(numStr) == 0) {
						numChangedListener.numchanged(1);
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
	 * Receives the proposed count as text, plus "1" for plus or "0" for minus.
	 */
	public interface OnClickListen {
		void onClick(View view, String num, String addAndSubNum);
	}

}
