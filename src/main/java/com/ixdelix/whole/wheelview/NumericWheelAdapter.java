/*
 * Exposes the inclusive integer range minValue..maxValue as indexed strings, where index 0 is
 * minValue, and the same methods serve both adapter interfaces. For example, 1..12 with "%02d" has
 * 12 items, and item 0 is "01".
 */
package com.ixdelix.whole.wheelview;

/**
 * 数字滚轮的数据：从 minValue 到 maxValue 的整数，可按 format（如 "%02d"）显示。
 * 同时是 WheelView 用的 com.contrarywind 适配器和本包的 WheelAdapter。
 */
public class NumericWheelAdapter implements com.contrarywind.adapter.WheelAdapter, WheelAdapter {

	private final int minValue;
	private final int maxValue;
	private final String format;

	public NumericWheelAdapter(int minValue, int maxValue) {
		this(minValue, maxValue, null);
	}

	public NumericWheelAdapter(int minValue, int maxValue, String format) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	@Override
	public int getItemsCount() {
		// The count is inclusive: 0..59 gives 60, and a maxValue below minValue gives zero or
		// less.
		return maxValue - minValue + 1;
	}

	/**
	 * 超出范围时为 null
	 */
	@Override
	public String getItem(int index) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		int value = minValue + index;
		return format != null ? String.format(format, value) : Integer.toString(value);
	}

	/**
	 * 数值（或其文字）所在的位置，不在范围内时为 -1
	 */
	@Override
	public int indexOf(Object o) {
		try {
			// Parses the trimmed text of o, so "07", " 7" and Integer 7 all map to index 6 when
			// minValue is 1. Input that is not a number gives -1.
			int index = Integer.parseInt(String.valueOf(o).trim()) - minValue;
			return index >= 0 && index < getItemsCount() ? index : -1;
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	@Override
	public int getMaximumLength() {
		// Compares only the first and last formatted items; for example, 1..12 without a format
		// gives max(1, 2) = 2.
		int length = Math.max(getItem(0).length(), getItem(getItemsCount() - 1).length());
		return length;
	}

	@Override
	public String getCurrentId(int index) {
		return getItem(index);
	}
}
