/*
 * Base callback for network calls, ending in plain completion or a TCError; several listeners
 * extend it with typed overloads.
 */
package com.cynora.thinkchatsdk.Interface;

import com.cynora.thinkchatsdk.entity.TCError;

/**
 * 网络操作的回调，在工作线程中调用
 */
public interface TCBaseListener {
	void doComplete();

	void onError(TCError error);
}
