/*
 * Searches groups by name and opens a chosen group, either in chat or on its detail page. The
 * search action stores the typed text, and SearchGroup posts it to the group-search endpoint
 * through getListData, adding the uid only when one is stored. Results fill mList, shown through a
 * HobbyGroupListAdapter that is created once. Pull-to-refresh reruns the stored query, replacing
 * or appending results. Tapping a result needs a stored uid, otherwise LoginActivity opens. Joined
 * groups go to ChatMainActivity with a chat session, and the rest go to GroupDetailActivity.
 */
package com.ixdelix;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.ixdelix.adapter.HobbyGroupListAdapter;
import com.ixdelix.entity.Group;
import com.ixdelix.global.Common;
import com.ixdelix.global.GlobalInterface;
import com.ixdelix.sortlist.ClearEditText;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.cynora.framework.BaseListActivity;
import com.cynora.framework.api.CallBack;
import com.cynora.framework.view.XZToast;
import com.cynora.thinkchatsdk.TCChatManager;
import com.cynora.thinkchatsdk.entity.TCSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AddGroupActivity extends BaseListActivity implements
		AdapterView.OnItemClickListener {

	private ClearEditText mSearchEdit;
	private String mInputSerachContent;
	/**
	 * The search callback refills this list in place, and onItemClick indexes it, so it must
	 * remain the adapter's backing list.
	 */
	private List<Group> mList = new ArrayList<Group>();
	private HobbyGroupListAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This screen shares the user-search layout; setupViews then swaps in the group title and
		// the group-name hint.
		setContentView(R.layout.add_friends_view);
	}

	@Override
	public void setupViews() {
		super.setupViews();
		setTitleContent(R.drawable.back_btn, 0, mContext.getResources()
				.getString(R.string.find_group_title));
		mTitleLayout.setBackgroundColor(mContext.getResources().getColor(
				R.color.new_top_title_color));
		mSearchEdit = (ClearEditText) findViewById(R.id.searchcontent);
		mSearchEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		mSearchEdit.setSingleLine(true);
		mSearchEdit.setInputType(InputType.TYPE_CLASS_TEXT);
		mSearchEdit.setHint(mContext.getResources().getString(
				R.string.please_group_name));
		mSearchEdit.setOnEditorActionListener(mEditActionLister);
		mListView.setOnItemClickListener(this);
	}

	private TextView.OnEditorActionListener mEditActionLister = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				hideKeyboard();
				// The stored text is what pull-to-refresh and load more send later, not whatever
				// the field holds at that moment.
				mInputSerachContent = mSearchEdit.getText().toString();
				SearchGroup(false);
				return true;
			}
			return false;
		}
	};

	/**
	 * Unlike the user search, a missing uid does not stop the request; the uid parameter is simply
	 * left out. An empty stored query shows the group-name toast and sends nothing.
	 */
	private void SearchGroup(final boolean mIsLoadMore) {
		String uid = Common.getUid(mContext);
		if (TextUtils.isEmpty(mInputSerachContent)) {
			new XZToast(mContext, mContainerView.getResources().getString(
					R.string.please_group_name));
			return;
		}

		HashMap<String, String> mParms = new HashMap<String, String>();
		if (!TextUtils.isEmpty(uid)) {
			mParms.put("uid", uid);
		}
		mParms.put("search", mInputSerachContent);
		this.showProgressDialog();
		this.getListData(mIsLoadMore, new CallBack<JSONObject>() {

			@Override
			public void onError(VolleyError error) {
				AddGroupActivity.this.hideProgressDialog();
			}

			@Override
			public void onComplete(boolean success, JSONObject t) {
				AddGroupActivity.this.hideProgressDialog();
				if (!success)
					return;
				// A null or empty parse result leaves mList empty after a fresh search and
				// unchanged after a load more. updateListView runs either way.
				List<Group> mGroupList = JSONArray.parseArray(
						t.getString("data"), Group.class);
				if (!mIsLoadMore) {
					if (mList != null && mList.size() > 0) {
						mList.clear();
					}
				}
				if (mGroupList != null && mGroupList.size() > 0) {
					mList.addAll(mGroupList);
				}
				updateListView();
			}
		}, "https://www.shop.example/index.php" + GlobalInterface.SEARCHGROUP, mParms);
	}

	/**
	 * The adapter is built on the first result around mList; later results only trigger
	 * notifyDataSetChanged.
	 */
	private void updateListView() {
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		} else {
			mAdapter = new HobbyGroupListAdapter(mContext, mList);
			mListView.setAdapter(mAdapter);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		hideKeyboard();
		if (v.getId() == R.id.leftlayout) {
			this.finish();
		}
	}

	@Override
	protected void onRefreshStateChanged(int state,
			PullToRefreshBase refreshView) {
		// 1: pull to refresh, 2: load more
		if (state == 1) {
			SearchGroup(false);
		} else if (state == 2) {
			SearchGroup(true);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		String uid = Common.getUid(mContext);
		if (TextUtils.isEmpty(uid)) {
			Intent intent = new Intent();
			intent.setClass(mContext, LoginActivity.class);
			startActivity(intent);
		} else {
			// The click position is offset by one from the mList index, so position 1 selects the
			// first group.
			Group group = mList.get(position - 1);
			// Only a join flag of 1 opens the chat screen; any other value opens the group detail
			// page.
			if (group.getGroupIsJoin() == 1) {
				// Looks up a stored session of chat type 200 for this group id. If none exists, a
				// new session is built with the same type from the group's id, name and small
				// logo, so the chat screen always receives a session.
				TCSession session = TCChatManager.getInstance().getSessionByID(
						group.getGroupID(), 200);
				if (session == null) {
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
				// Both branches pass the group object and an is_hobby_grup value of 1.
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
	}
}
