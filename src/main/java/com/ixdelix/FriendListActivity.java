/*
 * Shows the signed-in user's friend groups in a RecyclerView, loaded from the friend-list endpoint
 * with the stored uid and token, plus a keyword once a search has been made. The list loads from
 * setupViews without a dialog, again on each search, and again with a dialog whenever an
 * UpdateUserList event arrives through EventBus. That subscription is registered in onCreate and
 * removed in onDestroy. Four row buttons open the new-friend, group-management, temporary-friend
 * and group-chat screens.
 */
package com.ixdelix;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.ixdelix.adapter.FriendGooupAdptaer;
import com.ixdelix.entity.FriendGroupOutEnity;
import com.ixdelix.event.UpdateUserList;
import com.ixdelix.global.Common;
import com.ixdelix.global.GlobalInterface;
import com.cynora.framework.api.CallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 
 * @ClassName: FriendListActivity
 * @Description:好友列表
 */
public class FriendListActivity extends IndexActivity {
	private RecyclerView recyclerView;
	private List<FriendGroupOutEnity> mDatas = new ArrayList<FriendGroupOutEnity>();
	private FriendGooupAdptaer friendGooupAdptaer;
	/**
	 * Last search term, already trimmed; it stays in effect for later reloads, including
	 * event-driven ones, until the next search replaces it.
	 */
	String kewword;
	private EditText et_keyword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friend_list_view);
		EventBus.getDefault().register(this);
	}

	public void setupViews() {
		this.setTitleLayout("好友列表");
		findViewById(R.id.rl_one).setOnClickListener(this);
		findViewById(R.id.rl_two).setOnClickListener(this);
		findViewById(R.id.rl_three).setOnClickListener(this);
		findViewById(R.id.rl_four).setOnClickListener(this);
		findViewById(R.id.iv_search).setOnClickListener(this);
		et_keyword = (EditText) findViewById(R.id.et_keyword);
		recyclerView = (RecyclerView) findViewById(R.id.recyclerview);

		getUserList(false);

	}

	private void getUserList(boolean showLoading) {
		String uid = Common.getUid(mContext);
		// Without a stored uid no request is made, and the list keeps whatever it already shows.
		if (TextUtils.isEmpty(uid)) {
			return;
		}
		String url = "https://www.app-server.example/index.php" +GlobalInterface.FG_USER_LIST;
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("token", Common.getToken(mContext));
		// An empty keyword is left out entirely, so clearing the box and searching again requests
		// the unfiltered list.
		if (!TextUtils.isEmpty(kewword)) {
			params.put("keyword", kewword);
		}
		if (showLoading) {
			showProgressDialog();
		}

		getData(new CallBack<JSONObject>() {

			@Override
			public void onError(VolleyError arg0) {
				hideProgressDialog();
			}

			@Override
			public void onComplete(boolean success, JSONObject result) {
				hideProgressDialog();
				if (!success) {
					return;
				}
				// Refills the same list instance that was handed to the adapter, so the
				// notifyDataSetChanged call below shows the new rows.
				mDatas.clear();
				List<FriendGroupOutEnity> listdata = JSONArray.parseArray(
						result.getString("data"), FriendGroupOutEnity.class);
				mDatas.addAll(listdata);
				// The adapter and layout manager are built only on the first successful load;
				// later loads just notify the existing adapter.
				if (friendGooupAdptaer == null) {
					friendGooupAdptaer = new FriendGooupAdptaer(
							mContext, mDatas);
					LinearLayoutManager linearLayoutManager = new LinearLayoutManager(
							mContext) {
						// Default item layout params fill the parent in both directions instead of
						// wrapping their content.
						@Override
						public RecyclerView.LayoutParams generateDefaultLayoutParams() {
							return new RecyclerView.LayoutParams(
									RecyclerView.LayoutParams.MATCH_PARENT,
									RecyclerView.LayoutParams.MATCH_PARENT);
						}
					};
					linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
					linearLayoutManager.setSmoothScrollbarEnabled(true);
					recyclerView.setHasFixedSize(true);
					recyclerView.setNestedScrollingEnabled(false);
					recyclerView.setLayoutManager(linearLayoutManager);
					recyclerView.setAdapter(friendGooupAdptaer);
				} else {
					friendGooupAdptaer.notifyDataSetChanged();
				}

			}
		}, url, params);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		hideKeyboard();
		switch (v.getId()) {

		case R.id.leftlayout:
			finish();
			break;
		case R.id.iv_search:
			kewword = et_keyword.getText().toString();
			if (TextUtils.isEmpty(kewword)) {
				kewword = "";
			}
			kewword = kewword.trim();
			getUserList(false);
			break;
		case R.id.rl_one:// 新的好友
			startActivity(new Intent(mContext, NewFriednListActivity.class));
			break;
		case R.id.rl_two:// 分组管理
			startActivity(new Intent(mContext, ManageGroupingActivity.class));
			break;
		case R.id.rl_three:// 临时好友
			startActivity(new Intent(mContext, TempFriednListActivity.class));
			break;
		case R.id.rl_four:// 我的群聊
			startActivity(new Intent(mContext, MyGroupListActivity.class));
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the register call in onCreate so this finished activity no longer receives
		// UpdateUserList events.
		EventBus.getDefault().unregister(this);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(UpdateUserList updateUserList) {
		// Runs on the main thread and passes true, so a progress dialog shows while the list
		// reloads with the current keyword.
		getUserList(true);
	}

}
