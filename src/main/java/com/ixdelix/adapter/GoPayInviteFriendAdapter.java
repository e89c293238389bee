/*
 * Lists invite strings with one TextView row each, on top of XZBaseAdapter, which supplies
 * mContext. Both constructors leave inviteList non-null, so getCount and getView use it without
 * checks.
 */
package com.ixdelix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdelix.R;
import com.cynora.framework.XZBaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 邀请值
 */
public class GoPayInviteFriendAdapter extends XZBaseAdapter {
	private List<String> inviteList;
	public GoPayInviteFriendAdapter(Context context) {
		super(context);
		inviteList = new ArrayList<String>();
	}

	
	public GoPayInviteFriendAdapter(Context context, List<String> beans) {
		super(context);
		// A null list becomes an empty one and a non-null list is kept by reference. In both cases
		// a null list never reaches getCount.
		if (beans == null) {
			inviteList = new ArrayList<String>();
		} else {
			this.inviteList = beans;
		}
	}
	@Override
	public int getCount() {
		return inviteList.size();
	}

	@Override
	public Object getItem(int position) {
		// This defers to XZBaseAdapter rather than returning the string at the position.
		return super.getItem(position);
	}

	@Override
	public View getView(int position, View v, ViewGroup arg2) {
		ViewHolder viewHolder = null;
		String bean = null;
		if (v == null) {
			v = View.inflate(mContext, R.layout.invite_friend_item, null);
			viewHolder = new ViewHolder();
			viewHolder.inviteTv = (TextView) v.findViewById(R.id.invite_tv);
			v.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) v.getTag();
		}
		// The position is always below getCount, so the get cannot go out of range.
		bean = inviteList.get(position);
		viewHolder.inviteTv.setText(bean);
		return v;
	}
	class ViewHolder {
		 public TextView inviteTv;
	}
}
