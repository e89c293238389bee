/*
 * Lists the interest groups of the user's current community, with a header row that opens the
 * group-creation screen. getGroupList sends cid, uid and a fixed type to the group list endpoint.
 * A reload replaces mList and a load-more appends, after which the existing adapter is notified. A
 * refresh broadcast, pull-down, or a successful return from the creation screen reloads the list.
 * Clicking a joined group opens its chat session, and clicking any other group opens its detail
 * screen.
 */
package com.ixdelix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.ixdelix.adapter.HobbyGroupListAdapter;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HobbyGroupListActivity extends BaseListActivity implements
		AdapterView.OnItemClickListener {
	/**
	 * Request code for the creation screen, matched again in onActivityResult.
	 */
	private static int CREATE_HOBBY_GROUP = 1;
	private HobbyGroupListAdapter mAdapter;
	private List<Group> mList = new ArrayList<Group>();
	/**
	 * Stays 0 when there is no current community, and getGroupList then refuses to load.
	 */
	private int mCid;
	public static final String ACTION_REFRESH_HOBBY_GROUP_LIST = "com.lovelife.intent.action.ACTION_REFRESH_HOBBY_GROUP_LIST";
	private View mHeaderView;
	private String mTitle;
	/**
	 * Community type, forwarded to the creation screen; it stays 0 when there is no current
	 * community.
	 */
	private int type;

	private BroadcastReceiver mRefreshReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (TextUtils.isEmpty(action))
				return;
			if (action.equals(ACTION_REFRESH_HOBBY_GROUP_LIST)) {
				getGroupList(false);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_list);
	}

	@Override
	public void setupViews() {
		super.setupViews();
		// An absent or empty title extra falls back to the default heading.
		mTitle = getIntent().getStringExtra("title");
		setTitleContent(R.drawable.back_btn, 0,
				TextUtils.isEmpty(mTitle) ? "兴趣群" : mTitle);
		mTitleLayout.setBackgroundColor(mContext.getResources().getColor(
				R.color.new_top_title_color));
		mLeftLayout.setOnClickListener(this);

		mHeaderView = LayoutInflater.from(mContext).inflate(
				R.layout.hobby_list_header, null);
		// The listener reads type when clicked, so it sees the value set from the community below.
		mHeaderView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("type", type);
				intent.setClass(mContext, CreateHobbyGroupActivity.class);
				startActivityForResult(intent, CREATE_HOBBY_GROUP);
			}
		});

		CommunityEntity data = Common.getCurrentCommunity(mContext);
		if (data != null && data.community != null) {
			mCid = data.community.id;
			type = data.community.type;
		}
		// The header is added before setAdapter, which puts it ahead of the data rows.
		mListView.addHeaderView(mHeaderView);
		mAdapter = new HobbyGroupListAdapter(mContext, mList);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_REFRESH_HOBBY_GROUP_LIST);
		registerReceiver(mRefreshReceiver, filter);
		getGroupList(false);
	}

	public void getGroupList(boolean bForLoadMore) {
		if (mCid == 0) {
			new XZToast(mContext, "社区不存在");
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("cid", String.valueOf(mCid));
		// The type sent to the server is always 1, independent of the community type field.
		params.put("type", "1");
		// uid is sent even if empty, unlike the group member screen, which redirects to login.
		params.put("uid", Common.getUid(mContext));
		showProgressDialog();
		getListData(bForLoadMore, new CallBack<JSONObject>() {

			@Override
			public void onError(VolleyError error) {
				hideProgressDialog();
			}

			@Override
			public void onComplete(boolean success, JSONObject object) {
				hideProgressDialog();
				if (!success)
					return;

				// On a reload an empty or null data array leaves mList cleared, so the list shows
				// as empty.
				List<Group> list = JSONArray.parseArray(
						object.getString("data"), Group.class);
				if (!bForLoadMore) {
					if (mList != null && mList.size() > 0) {
						mList.clear();
					}
				}

				if (list != null && list.size() > 0) {
					mList.addAll(list);
				}
				updateListView();
				Log.e("group_list", object.toString());
			}
		}, "https://api.example/index.php" + GlobalInterface.GROUPLISTS, params);
	}

	/**
	 * mList is mutated in place and never reassigned, so the list object handed to the adapter in
	 * setupViews is the one that changed.
	 */
	private void updateListView() {
		if (mAdapter != null)
			mAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onRefreshStateChanged(int refreshState,
			PullToRefreshBase refreshView) {
		if (refreshState == 1)
			getGroupList(false);
		else if (refreshState == 2)
			getGroupList(true);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		hideKeyboard();
		if (v.getId() == R.id.leftlayout)
			finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful creation reloads; a cancelled creation leaves the list as it is.
		if (requestCode == CREATE_HOBBY_GROUP && resultCode == RESULT_OK) {
			getGroupList(false);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Subtracts 2 so the list position maps to an mList index; mHeaderView added in setupViews
		// is one of the rows ahead of the data.
		Group group = mList.get(position - 2);
		if (group.getGroupIsJoin() == 1) {
			// 200: group chat type
			TCSession session = TCChatManager.getInstance().getSessionByID(
					group.getGroupID(), 200);
			// A group with no stored session gets a new one built from its id, name and small
			// logo.
			if (null == session) {
				session = new TCSession();
				session.setChatType(200);
				session.setFromId(group.getGroupID());
				session.setSessionName(group.getGroupName());
				session.setSessionHead(group.getGroupLogoSmall());
			}
			Intent intent = new Intent();
			intent.setClass(mContext, ChatMainActivity.class);
			intent.putExtra("session", session);
			intent.putExtra("group_id", group.getGroupID());
			intent.putExtra("is_join", group.getGroupIsJoin());
			intent.putExtra("group", group);
			intent.putExtra("is_hobby_grup", 1);
			startActivity(intent);
		} else {
			Intent intent = new Intent();
			intent.setClass(mContext, GroupDetailActivity.class);
			intent.putExtra("group", group);
			intent.putExtra("groupId", group.getGroupID());
			intent.putExtra("is_hobby_grup", 1);
			startActivity(intent);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The receiver field is set at construction, so this check always passes.
		if (mRefreshReceiver != null)
			unregisterReceiver(mRefreshReceiver);
	}
}
