/*
 * Lets the user pick one person, either from their friend list (type 1) or from the candidates for
 * joining a group. The chosen person is returned to the caller as the result. Intent extras decide
 * the mode, the group id and the incoming users. Pull-to-refresh reloads the list, and load-more
 * appends to it, through the base list's getListData. A full load fills in a pinyin sort letter
 * for each user, sorts the list, and builds a new adapter. The side bar jumps to the first row for
 * a letter, and a row click records the single selected user.
 */
package com.ixdelix.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.ixdelix.R;
import com.ixdelix.adapter.InviteJoinGroupAdapter;
import com.ixdelix.entity.User;
import com.ixdelix.global.Common;
import com.ixdelix.global.GlobalInterface;
import com.ixdelix.sortlist.CharacterParser;
import com.ixdelix.sortlist.PinyinComparator;
import com.ixdelix.sortlist.SideBar;
import com.ixdelix.sortlist.SideBar.OnTouchingLetterChangedListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.cynora.framework.BaseListActivity;
import com.cynora.framework.XZImageLoader;
import com.cynora.framework.api.CallBack;
import com.cynora.framework.view.XZToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InvitePersonJoinGroupActivity extends BaseListActivity implements
		OnItemClickListener {
	// 1表示选择联系人（好友列表），其他表示邀请入群列表
	private int mType;
	private XZImageLoader mImageLoader;
	private String mGroupId;
	private CharacterParser characterParser;
	/**
	 * 根据拼音来排列ListView里面的数据类
	 */
	private PinyinComparator pinyinComparator;
	private SideBar sideBar;
	private TextView dialog;
	private InviteJoinGroupAdapter joinGroupAdapter;
	/**
	 * Filled from the "users" extra; when is_sign_chat is 1 its first entry is kept as mOldUser.
	 */
	private List<User> mOriginalList = new ArrayList<User>();
	/**
	 * Receives the same fetched users as mList; it is also filled and sorted on a full load, but
	 * the adapter shows only mList.
	 */
	private List<User> mUserList = new ArrayList<User>();
	/**
	 * Backing list of the adapter; onItemClick indexes into it to find the chosen user.
	 */
	private List<User> mList = new ArrayList<User>();
	private int mIsSignChat;// 1是点对点聊天
	/**
	 * Last clicked user; null until a row is clicked, and the confirm button refuses to finish
	 * while it is null.
	 */
	private User inviteSelectUser;
	private User mOldUser;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mImageLoader = new XZImageLoader(mContext);
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();
		setContentView(R.layout.invite_join_group_tab);
	}

	@Override
	public void setupViews() {
		super.setupViews();
		mType = getIntent().getIntExtra("type", 0);
		mGroupId = getIntent().getStringExtra("groupid");
		if (mType == 1) {
			setRightTextTitleContent(R.drawable.back_btn, "", mContext
					.getResources().getString(R.string.select_contact));
		} else {
			setRightTextTitleContent(R.drawable.back_btn, "", mContext
					.getResources().getString(R.string.add_person));
		}
		mTitleLayout.setBackgroundColor(mContext.getResources().getColor(R.color.new_top_title_color));
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialog = (TextView) findViewById(R.id.dialog);
		sideBar.setTextView(dialog);

		// 设置右侧触摸监听
		sideBar.setOnTouchingLetterChangedListener(new OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				if (joinGroupAdapter == null) {
					return;
				}
				// Asks the adapter for the first row of this letter; -1 means no row has it, so
				// the list is left where it is.
				int position = joinGroupAdapter.getPositionForSection(s
						.charAt(0));
				if (position != -1) {
					mListView.setSelection(position);
				}

			}
		});
		// Unchecked cast of the serialized extra to a list of User.
		mOriginalList = (List<User>) getIntent().getSerializableExtra("users");
		mIsSignChat = getIntent().getIntExtra("is_sign_chat", 0);
		if (mIsSignChat == 1) {
			mOldUser = mOriginalList.get(0);
		}
		mListView.setCacheColorHint(0);
		mListView.setOnItemClickListener(this);
		mListView.setItemsCanFocus(true);
		mListView.setDivider(null);
		mListView.setSelector(mContext.getResources().getDrawable(
				R.drawable.transparent_selector));
		// Confirm button; onClick sends it to inviteJoinGroup.
		findViewById(R.id.ok_btn).setOnClickListener(this);
		if (mType == 1) {
			getFriendsUserList(false);
		} else {
			getUserList(false);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		hideKeyboard();
		switch (v.getId()) {
		case R.id.leftlayout:
			finish();
			break;
		case R.id.ok_btn:
			inviteJoinGroup();
			break;

		default:
			break;
		}
	}

	/**
	 * Returns the selected user under the "inviteUser" extra with RESULT_OK and closes; only one
	 * user can be returned, as each row click replaces the previous choice.
	 */
	private void inviteJoinGroup() {
		if (inviteSelectUser == null) {
			new XZToast(mContext, "请选择邀请的好友");
			return;
		}
		Intent intent = new Intent();
		intent.putExtra("inviteUser", inviteSelectUser);
		setResult(Activity.RESULT_OK, intent);
		finish();

	}

	// 获取好友列表
	private void getFriendsUserList(final boolean more) {
		// Without a stored uid nothing is requested and the list keeps its current contents.
		String uid = Common.getUid(mContext);
		if (TextUtils.isEmpty(uid)) {
			return;
		}

		Map<String, String> params = new HashMap<String, String>();
		params.put("action", String.valueOf(0));
		params.put("uid", uid);

		showProgressDialog();

		getListData(more, new CallBack<JSONObject>() {

			@Override
			public void onError(VolleyError error) {
				hideProgressDialog();

			}

			@Override
			public void onComplete(boolean success, JSONObject object) {
				hideProgressDialog();
				if (!success) {
					return;
				}
				// A refresh (more false) clears both lists before adding, while load-more keeps
				// them and appends.
				if (!more) {
					if (mUserList != null)
						mUserList.clear();
					if (mList != null)
						mList.clear();
				}
				// The friend response nests the users as a JSON string under data.list, parsed
				// into User objects.
				object = object.getJSONObject("data");
				String userList = object.getString("list");
				List<User> userArrayList = JSONArray.parseArray(userList,
						User.class);
				if (userArrayList != null && userArrayList.size() > 0)
					mUserList.addAll(userArrayList);

				if (userArrayList != null)
					mList.addAll(userArrayList);

				// Appended rows only notify the existing adapter; they are not passed through
				// filledData or re-sorted here, unlike a full load.
				if (more) {
					if (joinGroupAdapter != null) {
						joinGroupAdapter.notifyDataSetChanged();
					}
				} else {
					updateListView(true);
				}
			}
		}, "https://www.service.example/index.php" + GlobalInterface.LISTS, params);

	}

	// 获取邀请入群列表
	private void getUserList(final boolean more) {
		String uid = Common.getUid(mContext);
		if (TextUtils.isEmpty(uid)) {
			return;
		}

		Map<String, String> params = new HashMap<String, String>();
		params.put("groupid", mGroupId);
		params.put("uid", uid);

		showProgressDialog();

		getListData(more, new CallBack<JSONObject>() {

			@Override
			public void onError(VolleyError error) {
				hideProgressDialog();

			}

			@Override
			public void onComplete(boolean success, JSONObject object) {
				hideProgressDialog();
				if (!success) {
					return;
				}
				if (!more) {
					if (mUserList != null)
						mUserList.clear();
					if (mList != null)
						mList.clear();
				}
				// Unlike the friend endpoint, this response carries the user array directly under
				// "data".
				List<User> userArrayList = JSONArray.parseArray(
						object.getString("data"), User.class);
				if (userArrayList != null && userArrayList.size() > 0)
					mUserList.addAll(userArrayList);

				if (userArrayList != null)
					mList.addAll(userArrayList);
				// The confirm button is hidden when no candidates were loaded and shown again once
				// any exist.
				if (mList == null || mList.size() == 0) {
					findViewById(R.id.ok_btn).setVisibility(View.GONE);
				} else {
					findViewById(R.id.ok_btn).setVisibility(View.VISIBLE);
				}

				if (more) {
					if (joinGroupAdapter != null) {
						joinGroupAdapter.notifyDataSetChanged();
					}
				} else {
					updateListView(true);
				}

			}
		}, "https://www.service.example/index.php" + GlobalInterface.GROUPINVITEUSERLIST, params);
	}

	/**
	 * A new adapter is built even when isRefresh is false, so the selection index held by the old
	 * adapter is dropped.
	 */
	private void updateListView(boolean isRefresh) {
		if (isRefresh) {
			filledData(mList);
			filledData(mUserList);

			Collections.sort(mList, pinyinComparator);
			Collections.sort(mUserList, pinyinComparator);
		}
		joinGroupAdapter = new InviteJoinGroupAdapter(mContext, mList);
		mListView.setAdapter(joinGroupAdapter);
	}

	/**
	 * Gives each user the uppercase first pinyin letter of its display name as sort and sortName.
	 * When nameType is 1 the display name is the name; otherwise it is the remark, falling back to
	 * the name if the remark is null or empty. Example: pinyin "zhang" gives "Z"; any first
	 * character outside A–Z gives "#".
	 */
	private void filledData(List<User> lists) {
		for (int i = 0; i < lists.size(); i++) {
			String remarkName = "";
			if (lists.get(i).nameType == 1) {
				remarkName = lists.get(i).name;
			} else {
				remarkName = lists.get(i).remark;
			}
			if (remarkName == null || remarkName.equals("")) {
				remarkName = lists.get(i).name;
			}
			String pinyin = characterParser.getSelling(remarkName);
			// 取得首字母
			String sortString = pinyin.substring(0, 1).toUpperCase();
			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				lists.get(i).sort = sortString.toUpperCase();
				lists.get(i).sortName = sortString.toUpperCase();
			} else {
				lists.get(i).sortName = "#";
				lists.get(i).sort = "#";
			}
		}
	}

	@SuppressWarnings("rawtypes")
	@Override
	protected void onRefreshStateChanged(int refreshState,
			PullToRefreshBase refreshView) {
		// 1 刷新，2 加载更多
		if (refreshState == 1) {
			// Both refresh and load-more pick the endpoint by mType, exactly as setupViews does
			// for the first load.
			if (mType == 1) {
				getFriendsUserList(false);
			} else {
				getUserList(false);
			}
		} else if (refreshState == 2) {
			if (mType == 1) {
				getFriendsUserList(true);
			} else {
				getUserList(true);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Shifts the list view position back by one before using it as an index into mList and the
		// adapter's selection.
		position -= 1;
		if (position < mList.size()) {
			// Marks only this row as selected in the adapter and redraws, then stores the matching
			// user for confirm.
			joinGroupAdapter.setSelectIndex(position);
			joinGroupAdapter.notifyDataSetChanged();
			inviteSelectUser = mList.get(position);
			

		}
	}
}
