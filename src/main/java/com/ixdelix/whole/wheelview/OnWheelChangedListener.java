package com.ixdelix.whole.wheelview;

/**
 * Reports both the old and new wheel values on change.
 */
public interface OnWheelChangedListener
{
	/**
	 * @param wheel
	 *            仅仅wheel
	 * @param oldValue
	 *            旧的值
	 * @param newValue
	 *            新的值
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
