/*
 * Reuses MyGroupListAdapter unchanged, passing the context and group list straight to it.
 */
package com.ixdelix.adapter;

import android.content.Context;

import com.ixdelix.entity.Group;

import java.util.List;

/**
 * 群列表：与 MyGroupListAdapter 相同（群头像与群名）
 */
public class GroupListAdapter extends MyGroupListAdapter {

	public GroupListAdapter(Context context, List<Group> groupList) {
		super(context, groupList);
	}
}
