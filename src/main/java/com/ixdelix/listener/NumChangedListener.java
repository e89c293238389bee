/*
 * Callback that receives the newly chosen count.
 */
package com.ixdelix.listener;

/**
 * 数量选择框的数量改变
 */
public interface NumChangedListener {

	void numchanged(int num);
}
