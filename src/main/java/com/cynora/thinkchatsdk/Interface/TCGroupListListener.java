/*
 * Adds two doComplete overloads: the user's own groups arrive as a bare list, search results with
 * a TCPageInfo.
 */
package com.cynora.thinkchatsdk.Interface;

import com.cynora.thinkchatsdk.entity.TCGroup;
import com.cynora.thinkchatsdk.entity.TCPageInfo;

import java.util.List;

/**
 * 群列表的回调：我的群（不分页）、搜索结果（分页）
 */
public interface TCGroupListListener extends TCBaseListener {
	void doComplete(List<TCGroup> groupList);

	void doComplete(List<TCGroup> groupList, TCPageInfo pageInfo);
}
