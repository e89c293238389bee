/*
 * Accepts an edit to a text field only when the resulting text parses as a number inside the
 * inclusive range given to the constructor.
 */
package com.ixdelix.widget;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * 数值范围输入过滤：输入后的文字不是 min 到 max 之间的数时，这次输入不生效。删除总是允许。
 */
public class InputFilterMinMax implements InputFilter {

	private final double mMin;
	private final double mMax;

	public InputFilterMinMax(double min, double max) {
		mMin = min;
		mMax = max;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		// An empty replacement is a deletion, and returning null keeps it as typed.
		if (end <= start) {
			return null;
		}
		// The text as it would read after the edit; for example, dest "12" with "5" typed at the
		// end gives "125".
		String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
				+ dest.subSequence(dend, dest.length());
		try {
			double value = Double.parseDouble(result);
			if (value >= mMin && value <= mMax) {
				return null;
			}
		} catch (NumberFormatException e) {
			// 不是数字：不接受这次输入
		}
		// An empty string drops the inserted characters and leaves the field unchanged.
		return "";
	}
}
