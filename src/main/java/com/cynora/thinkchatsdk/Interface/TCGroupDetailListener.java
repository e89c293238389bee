/*
 * Adds a doComplete overload that carries the fetched TCGroup.
 */
package com.cynora.thinkchatsdk.Interface;

import com.cynora.thinkchatsdk.entity.TCGroup;

/**
 * 群（临时聊天）详情的回调
 */
public interface TCGroupDetailListener extends TCBaseListener {
	void doComplete(TCGroup group);
}
