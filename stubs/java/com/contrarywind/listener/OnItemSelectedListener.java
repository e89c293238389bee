package com.contrarywind.listener;

/**
 * Stand-in for Android-PickerView's wheel listener (com.contrarywind.listener): told the index
 * that a WheelView stopped on after the user turned it.
 */
public interface OnItemSelectedListener {
	void onItemSelected(int index);
}
