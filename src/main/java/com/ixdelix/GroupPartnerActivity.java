/*
 * Shows the members of one group as a letter-sorted list that can be searched by name. Each load
 * sends uid, groupid and a search action to the group member endpoint, and the base class's
 * getListData handles paging and the response. A reload replaces mUserList, while a load-more
 * appends to it. filledData then gives each user a sort letter from the pinyin of the shown name,
 * and the list is sorted with PinyinComparator before the adapter shows it. Reloads come from the
 * refresh broadcast, pull-down, clearing the search box and the keyboard's search key. The
 * receiver registered in setupViews is unregistered in onDestroy.
 */
package com.ixdelix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.ixdelix.adapter.PartnerAdapter;
import com.ixdelix.entity.User;
import com.ixdelix.global.Common;
import com.ixdelix.global.GlobalInterface;
import com.ixdelix.sortlist.CharacterParser;
import com.ixdelix.sortlist.ClearEditText;
import com.ixdelix.sortlist.PinyinComparator;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.cynora.framework.BaseListActivity;
import com.cynora.framework.api.CallBack;
import com.cynora.framework.view.XZToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupPartnerActivity extends BaseListActivity implements
		AdapterView.OnItemClickListener {
	private ClearEditText mSearchEdit;
	/**
	 * Last submitted search text; when it is non-empty, loadPartnerData sends action 1 with it as
	 * name, and when it is null or empty it sends action 0.
	 */
	private String mInputSerachContent;
	/**
	 * Any broadcast with this action makes the receiver reload the first page, keeping the current
	 * search text.
	 */
	public static final String ACTION_REFRESH_GROUP_PARTNER_LIST = "com.lovelife.intent.action.ACTION_REFRESH_GROUP_PARTNER_LIST";

	private PartnerAdapter mAdapter;
	private List<User> mUserList = new ArrayList<User>();
	private String mGroupId;
	/**
	 * Only the value 1 enables item clicks in setupViews; it is 0 when the extra is absent.
	 */
	private int mIsJoin;
	private int mIsHobbyGroup;
	/**
	 * Not used here beyond being passed unchanged to the member card screen.
	 */
	private int mRole;

	private CharacterParser characterParser;
	private PinyinComparator pinyinComparator;

	private BroadcastReceiver mRefresReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (TextUtils.isEmpty(action))
				return;
			if (action.equals(ACTION_REFRESH_GROUP_PARTNER_LIST)) {
				loadPartnerData(false);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mGroupId = getIntent().getStringExtra("groupid");
		mIsJoin = getIntent().getIntExtra("isjoin", 0);
		mIsHobbyGroup = getIntent().getIntExtra("is_hobby_grup", 0);
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();
		mRole = getIntent().getIntExtra("role", 0);
		setContentView(R.layout.contacts_tab);
	}

	@Override
	public void setupViews() {
		super.setupViews();
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_REFRESH_GROUP_PARTNER_LIST);
		// Registered here and unregistered in onDestroy, so each setupViews call must be matched
		// by one onDestroy.
		registerReceiver(mRefresReceiver, filter);
		setTitleContent(R.drawable.back_btn, 0,
				"群成员");
		mTitleLayout.setBackgroundColor(mContext.getResources().getColor(
				R.color.new_top_title_color));
		mSearchEdit = (ClearEditText) findViewById(R.id.searchcontent);
		mSearchEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		mSearchEdit.setSingleLine(true);
		mSearchEdit.setInputType(InputType.TYPE_CLASS_TEXT);
		mSearchEdit.setOnEditorActionListener(mEditActionLister);
		mSearchEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence sequence, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence sequence, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				// Only an emptied box reloads: typed text waits for the search key, and clearing
				// the field returns to the full list with action 0.
				if (TextUtils.isEmpty(editable.toString())) {
					mInputSerachContent = "";
					hideKeyboard();
					loadPartnerData(false);
				}
			}
		});
		// Without this listener, users who have not joined can browse members but cannot open
		// member cards.
		if (mIsJoin == 1)
			mListView.setOnItemClickListener(this);
		loadPartnerData(false);
	}

	/**
	 * With bForLoadMore false the response replaces mUserList, and with true it is appended. A
	 * missing group id shows a toast and a missing uid opens login; neither case sends a request.
	 */
	private void loadPartnerData(boolean bForLoadMore) {
		if (TextUtils.isEmpty(mGroupId)) {
			new XZToast(mContext, "群不存在");
			return;
		}
		String uid = Common.getUid(mContext);
		if (TextUtils.isEmpty(uid)) {
			Intent intent = new Intent();
			intent.setClass(mContext, LoginActivity.class);
			startActivity(intent);
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("groupid", mGroupId);
		// For example, a submitted text of li sends action=1 and name=li, while an empty box sends
		// only action=0.
		if (!TextUtils.isEmpty(mInputSerachContent)) {
			params.put("action", "1");
			params.put("name", mInputSerachContent);
		} else {
			params.put("action", "0");
		}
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

				// The data field is parsed as an array of User. On a reload, an empty or null
				// result still leaves mUserList cleared, so an empty list is shown.
				List<User> list = JSONArray.parseArray(
						object.getString("data"), User.class);
				if (!bForLoadMore) {
					if (mUserList != null && mUserList.size() > 0) {
						mUserList.clear();
					}
				}

				if (list != null && list.size() > 0) {
					mUserList.addAll(list);
				}

				// An appended page gets sort letters and the whole list is re-sorted before the
				// adapter is notified.
				if (bForLoadMore) {
					notifyChanged(true);
				} else
					updateListView(true);
			}
		}, "https://api.example/index.php" + GlobalInterface.GROUPUSERLIST, params);
	}

	/**
	 * Sorts and then builds a fresh adapter, which also covers the first load, when mAdapter is
	 * still null.
	 */
	private void updateListView(boolean bForFirst) {
		if (bForFirst) {
			filledData(mUserList);
			// 根据a-z进行排序源数据
			Collections.sort(mUserList, pinyinComparator);
		}
		mAdapter = new PartnerAdapter(mContext, mUserList);
		mListView.setAdapter(mAdapter);
	}

	/**
	 * Sorts the whole list again and reuses the existing adapter; if none exists yet, the data
	 * changes but nothing is redrawn.
	 */
	private void notifyChanged(boolean bForFirst) {
		if (bForFirst) {
			filledData(mUserList);
			// 根据a-z进行排序源数据
			Collections.sort(mUserList, pinyinComparator);
		}
		if (mAdapter != null)
			mAdapter.notifyDataSetChanged();
	}

	/**
	 * Sets sort and sortName on every user in place. The shown name is name when nameType is 1,
	 * otherwise remark, falling back to name when remark is null or empty. For example, a name
	 * whose pinyin starts with zhang gets Z, and a name starting with a digit gets #.
	 */
	private void filledData(List<User> list) {

		for (int i = 0; i < list.size(); i++) {
			// 汉字转换成拼音
			String name = "";
			if (list.get(i).nameType == 1) {
				name = list.get(i).name;
			} else {
				name = list.get(i).remark;
			}
			if (name == null || name.equals("")) {
				name = list.get(i).name;
			}

			// An empty name after the fallback gets #, so it still has a sort value.
			if (TextUtils.isEmpty(name)) {
				list.get(i).sortName = "#";
				list.get(i).sort = "#";
			} else {
				String pinyin = characterParser.getSelling(name);
				String sortString = pinyin.substring(0, 1).toUpperCase();

				// 正则表达式，判断首字母是否是英文字母
				if (sortString.matches("[A-Z]")) {
					list.get(i).sort = sortString.toUpperCase();
					list.get(i).sortName = sortString.toUpperCase();
				} else {
					list.get(i).sortName = "#";
					list.get(i).sort = "#";
				}

			}
		}
	}

	private TextView.OnEditorActionListener mEditActionLister = new TextView.OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
			// Other editor actions return false, so their default handling still runs.
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				hideKeyboard();
				mInputSerachContent = mSearchEdit.getText().toString();
				loadPartnerData(false);
				return true;
			}
			return false;
		}
	};

	@Override
	public void onClick(View v) {
		super.onClick(v);
		hideKeyboard();
		if (v.getId() == R.id.leftlayout)
			finish();
	}

	@Override
	protected void onRefreshStateChanged(int refreshState,
			PullToRefreshBase refreshView) {
		// State 1 reloads from the first page and state 2 appends the next page; other states are
		// ignored.
		if (refreshState == 1)
			loadPartnerData(false);
		else if (refreshState == 2)
			loadPartnerData(true);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int postion,
			long id) {
		Intent intent = new Intent();
		intent.setClass(mContext, GroupMemberCardActivity.class);
		// The list position is one ahead of the mUserList index, so the row at position 1 opens
		// mUserList.get(0).
		intent.putExtra("user", mUserList.get(postion - 1));
		intent.putExtra("groupid", mGroupId);
		intent.putExtra("role", mRole);
		intent.putExtra("is_hobby_grup", mIsHobbyGroup);
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The receiver field is set at construction, so this check always passes.
		if (mRefresReceiver != null)
			unregisterReceiver(mRefresReceiver);
	}
}
