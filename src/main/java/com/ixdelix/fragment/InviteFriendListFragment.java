/*
 * Shows the logged-in user's friends as a list sorted by pinyin, with a letter side bar for
 * jumping through it, and lets the host read or set which friends are selected. getUserList
 * fetches the list after setupViews has built the side bar. updateListView then sorts
 * mUserFriendList and creates or refreshes the adapter around that list. Selection state lives in
 * the adapter as a map from row position to a flag, so it matches the sorted order.
 */
package com.ixdelix.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.ixdelix.LoginActivity;
import com.ixdelix.R;
import com.ixdelix.adapter.InviteFriendsAdapter;
import com.ixdelix.entity.User;
import com.ixdelix.global.Common;
import com.ixdelix.global.GlobalInterface;
import com.ixdelix.sortlist.CharacterParser;
import com.ixdelix.sortlist.PinyinComparator;
import com.ixdelix.sortlist.SideBar;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.cynora.framework.BaseListFragment;
import com.cynora.framework.api.CallBack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InviteFriendListFragment extends BaseListFragment {

	private View mView;

	private List<User> mUserFriendList = new ArrayList<User>();
	private SideBar sideBar;
	private TextView showTextView;
	private InviteFriendsAdapter selectFriendsOrGroupAdapter;
	private CharacterParser characterParser;
	private static HashMap<Integer, Boolean> isSelected;
	private PinyinComparator pinyinComparator;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The parser and comparator are ready before the first response arrives, because
		// updateListView sorts with the comparator.
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();
		mView = inflater.inflate(R.layout.select_friends, null);
		return mView;
	}

	@Override
	public void setupViews(View view) {
		super.setupViews(view);
		// Pull to refresh is switched off, which is why onRefreshStateChanged has no body.
		mContainerView.setMode(PullToRefreshBase.Mode.DISABLED);
		initView();	
		getUserList();
	}

	private void getUserList() {
		String uid = Common.getUid(mContext);
		// When the user id is empty, this only opens the login screen; the request below is still
		// sent with that id.
		checkIsLogin(uid);
		Map<String, String> params = new HashMap<String, String>();
		params.put("action",  "0");
		params.put("uid", uid);
		String url = "https://www.shop.example/index.php" + GlobalInterface.LISTS;

		showProgressDialog();

		getData(new CallBack<JSONObject>() {
			public void onError(VolleyError error) {

				hideProgressDialog();
			};

			public void onComplete(boolean success, JSONObject jsonData) {

				hideProgressDialog();

				if (!success) {
					return;
				}

				if (null != mUserFriendList || mUserFriendList.size() > 0){
					mUserFriendList.clear();
				}

				Log.e("json_data", jsonData.getString("data"));
				// The friends are read from the "list" field inside the response's "data" object.
				JSONObject jsonObject = jsonData.getJSONObject("data");
				List<User> lists = JSONArray.parseArray(jsonObject.getString("list"),User.class);

				if (null != lists) {
					mUserFriendList.addAll(lists);
				}
				updateListView();
			}
		}, url, params);
	}
	
	private void checkIsLogin(String uid) {
		if (TextUtils.isEmpty(uid)) {
			Intent i = new Intent();
			i.setClass(mContext, LoginActivity.class);
			startActivity(i);
		}
	}

	/**
	 * 获取所有选中的好友信息
	 */
	public List<User> getSelectFriends() { 
		// Map index i is paired with the friend at index i, so keys are expected to run from 0 up
		// to the map size. This must be called only after the first load, since the adapter is
		// created then.
		HashMap<Integer, Boolean> mHashMap = selectFriendsOrGroupAdapter.getIsSelected();
		List<User> friendsList = new ArrayList<User>();
		for (int i = 0; i < mHashMap.size(); i++) {
			if (mHashMap.get(i)) {// 选中
				friendsList.add(mUserFriendList.get(i));
			}
		}
		return friendsList;
	}
	
	/**
	 * 选择所有好友
	 */
	public void selectedAllFriends(boolean isSelectAll) {
		// Every row index in the current list gets the same flag, and the rows are then redrawn.
		// Like getSelectFriends, this needs the adapter to exist.
		for (int i = 0; i < mUserFriendList.size(); i++) {
			selectFriendsOrGroupAdapter.getIsSelected().put(i, isSelectAll);
		}
		selectFriendsOrGroupAdapter.notifyDataSetChanged();
	}
	
	private void updateListView() {

		// Sorting comes before the adapter is created or notified, so row positions, section
		// lookups and selection indices all follow the sorted order.
		Collections.sort(mUserFriendList, pinyinComparator);

		if (null != selectFriendsOrGroupAdapter) {
			selectFriendsOrGroupAdapter.notifyDataSetChanged();
		} else {
			selectFriendsOrGroupAdapter = new InviteFriendsAdapter(
					mContext, mUserFriendList);
			mListView.setAdapter(selectFriendsOrGroupAdapter);
		}
	}

	private void initView() {
		sideBar = (SideBar) mView.findViewById(R.id.sidrbar);
		showTextView = (TextView) mView.findViewById(R.id.dialog);
		sideBar.setTextView(showTextView);

		// 实现字母索引的重载
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				
				// The lookup uses the first character of the touched letter. It yields -1 before
				// the adapter exists or when no friend starts with that letter, and in either case
				// the list does not move.
				int position = selectFriendsOrGroupAdapter == null ? -1 : selectFriendsOrGroupAdapter
						.getPositionForSection(s.charAt(0));
				
				if (position != -1) {
					mListView.setSelection(position);
				}
				Handler handler = new Handler();
				// Two seconds after each letter change, the side bar is reset to a transparent
				// background with no highlighted letter, and the letter popup is hidden.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						sideBar.setBackgroundColor(Color
								.parseColor("#00000000"));
						sideBar.setChoose(-1);
						sideBar.invalidate();
						showTextView.setVisibility(View.INVISIBLE);
					}
				}, 2000);
			}
		});
	}

	@Override
	protected void onRefreshStateChanged(int state, PullToRefreshBase refreshView) {
	}
}
