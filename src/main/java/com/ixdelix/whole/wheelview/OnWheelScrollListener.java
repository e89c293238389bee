package com.ixdelix.whole.wheelview;

/**** 
 * 
 * onScrollingStarted、onScrollingFinished
 */
public interface OnWheelScrollListener
{
	/**
	 * 开始被移动
	 * 
	 * @param wheel
	 *            仅仅wheel
	 */
	void onScrollingStarted(WheelView wheel);

	/*** 
	 * 
	 * @param wheel
	 *            仅仅wheel
	 */
	void onScrollingFinished(WheelView wheel);
}
