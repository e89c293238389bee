/*
 * Lists the chat groups of the user's current community and sends a tap either into the group chat
 * or to the group's detail screen. A list passed in the "groupList" extra is shown as is;
 * otherwise setupViews fetches it with getGroupList, which fills mList for the adapter that
 * updateListView creates once and then notifies. A broadcast with ACTION_REFRESH_GROUP_LIST, the
 * pull gestures and the first load all end in that same fetch. The receiver is registered in
 * setupViews and unregistered in onDestroy.
 */
package com.ixdelix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.ixdelix.adapter.GroupListAdapter;
import com.ixdelix.entity.CommunityEntity;
import com.ixdelix.entity.Group;
import com.ixdelix.global.Common;
import com.ixdelix.global.GlobalInterface;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.cynora.framework.BaseListActivity;
import com.cynora.framework.api.CallBack;
import com.cynora.framework.view.XZToast;
import com.cynora.thinkchatsdk.TCChatManager;
import com.cynora.thinkchatsdk.entity.TCSession;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupListActivity extends BaseListActivity implements AdapterView.OnItemClickListener {
	/**
	 * Action that other code can broadcast to make an open list reload from the server.
	 */
	public static final String ACTION_REFRESH_GROUP_LIST = "com.lovelife.intent.action.ACTION_REFRESH_GROUP_LIST";

	/**
	 * Community id taken from the current community; stays 0 when none is set, and then
	 * getGroupList shows a toast and sends nothing.
	 */
	private int mCid;
	private List<Group> mList = new ArrayList<Group>();

	private GroupListAdapter mAdapter;
	private String mTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Serializable ss = getIntent().getSerializableExtra("groupList");
		if (ss != null) {
			// The extra must be a List of Group; any other Serializable would fail this cast.
			List<Group> list = (List<Group>) ss;
			if (list != null && list.size() > 0) {
				mList.addAll(list);
			}
		}

		setContentView(R.layout.group_list);
	}

	@Override
	public void setupViews() {
		super.setupViews();

		mTitle = getIntent().getStringExtra("title");

		setTitleContent(R.drawable.back_btn, 0, TextUtils.isEmpty(mTitle) ? "小区群" : mTitle);
		mTitleLayout.setBackgroundColor(mContext.getResources().getColor(R.color.new_top_title_color));
		mLeftLayout.setOnClickListener(this);

		CommunityEntity communityEntity = Common.getCurrentCommunity(mContext);
		if (communityEntity != null && communityEntity.community != null) {
			mCid = communityEntity.community.id;
		}

		mListView.setOnItemClickListener(this);

		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_REFRESH_GROUP_LIST);
		registerReceiver(mRefreshReceiver, filter);

		// Skips the network when the caller already supplied groups.
		if (mList != null && mList.size() > 0) {
			updateListView();
		} else {
			getGroupList(false);
		}
	}

	private BroadcastReceiver mRefreshReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (TextUtils.isEmpty(action)) {
				return;
			}

			if (action.equals(ACTION_REFRESH_GROUP_LIST)) {
				getGroupList(false);
			}
		}
	};

	/**
	 * refresh false clears mList before adding the response, and true keeps the existing rows; the
	 * request asks for type 0 groups of mCid for the current uid.
	 */
	public void getGroupList(final boolean refresh) {
		if (mCid == 0) {
			new XZToast(mContext, "社区不存在");
			return;
		}

		Map<String, String> params = new HashMap<String, String>();
		params.put("cid", String.valueOf(mCid));
		params.put("type", "0");
		params.put("uid", Common.getUid(mContext));

		showProgressDialog();
		getData(new CallBack<JSONObject>() {

			@Override
			public void onError(VolleyError error) {
				hideProgressDialog();
			}

			@Override
			public void onComplete(boolean success, JSONObject t) {

				hideProgressDialog();
				if (!success) {
					return;
				}
				List<Group> list = JSONArray.parseArray(t.getString("data"), Group.class);

				// Clearing happens only after a successful response, so a failed reload leaves the
				// old rows on screen.
				if (!refresh && mList != null && mList.size() > 0) {
					mList.clear();
				}

				if (list != null && list.size() > 0) {
					mList.addAll(list);
				}
				updateListView();
			}

		}, "https://www.server.example/index.php" + GlobalInterface.GROUPLISTS, params);
	}

	private void updateListView() {
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		} else {
			mAdapter = new GroupListAdapter(mContext, mList);
			mListView.setAdapter(mAdapter);
		}
	}

	@Override
	protected void onRefreshStateChanged(int availableNum, PullToRefreshBase refreshView) {

		// 1: pulled down to refresh, 2: pulled up to load more
		if (availableNum == 1) {
			getGroupList(false);
		} else if (availableNum == 2) {
			// Passes false like the refresh case, so pulling up reloads and replaces the list
			// instead of appending to it.
			getGroupList(false);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		hideKeyboard();

		if (v.getId() == R.id.leftlayout) {
			finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// The list view reports positions one higher than mList indexes: tapping the first group
		// gives position 1 and index 0.
		Group g = mList.get(position - 1);
		// Members (join flag 1) go to the chat screen: an existing session for this group with
		// chat type 200 is reused, or else a new one is built from the group's id, name and small
		// logo.
		if (g.getGroupIsJoin() == 1) {
			// chat type 200: group chat
			TCSession session = TCChatManager.getInstance().getSessionByID(g.getGroupID(), 200);
			if (session == null) {
				session = new TCSession();
				session.setChatType(200);
				session.setFromId(g.getGroupID());
				session.setSessionName(g.getGroupName());
				session.setSessionHead(g.getGroupLogoSmall());
			}
			Intent intent = new Intent();
			intent.setClass(mContext, ChatMainActivity.class);
			intent.putExtra("session", session);
			intent.putExtra("group_id", g.getGroupID());
			intent.putExtra("is_join", g.getGroupIsJoin());
			intent.putExtra("group", g);
			startActivity(intent);
		} else {
			// Non-members get the detail screen, with the group passed both whole and by id.
			Intent intent = new Intent();
			intent.setClass(mContext, GroupDetailActivity.class);
			intent.putExtra("group", g);
			intent.putExtra("groupId", g.getGroupID());
			startActivity(intent);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// The field is set by its initializer, so this check never skips; unregistering relies on
		// setupViews having registered the receiver.
		if (mRefreshReceiver != null) {
			unregisterReceiver(mRefreshReceiver);
		}
	}
}
