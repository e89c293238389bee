/*
 * Lets a user search other users by nickname and open a chosen user's profile. The keyboard's
 * search action stores the typed text and calls SearchUser. SearchUser posts the uid, action 3 and
 * that text to the list endpoint through the base class's getListData. The callback fills
 * mUserList, which the adapter created once in updateListView keeps displaying. Pull-to-refresh
 * reruns the stored query, either replacing or appending results. With no stored uid, both
 * searching and tapping a result open LoginActivity instead.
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
import com.ixdelix.adapter.UserAdapter;
import com.ixdelix.entity.User;
import com.ixdelix.global.Common;
import com.ixdelix.global.GlobalInterface;
import com.ixdelix.sortlist.ClearEditText;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.cynora.framework.BaseListActivity;
import com.cynora.framework.api.CallBack;
import com.cynora.framework.view.XZToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 查找
 */
public class AddFriendsActivity extends BaseListActivity implements AdapterView.OnItemClickListener {
	
	private ClearEditText mSearchEdit;
	private String mInputSerachContent;
	/**
	 * The search callback clears and refills this list in place rather than replacing it, so the
	 * adapter built on it in updateListView always shows the current results.
	 */
	private List<User> mUserList = new ArrayList<User>();
	private UserAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_friends_view);
	}
	
	@Override
	public void setupViews() {
		super.setupViews();
		setTitleContent(R.drawable.back_btn, 0, mContext.getResources().getString(R.string.add_friends));
		mTitleLayout.setBackgroundColor(mContext.getResources().getColor(R.color.new_top_title_color));
		mSearchEdit = (ClearEditText)findViewById(R.id.searchcontent);
		// The search IME action on a single text line makes the keyboard's action key reach
		// mEditActionLister instead of inserting a newline.
		mSearchEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		mSearchEdit.setSingleLine(true);
		mSearchEdit.setInputType(InputType.TYPE_CLASS_TEXT);
		mSearchEdit.setOnEditorActionListener(mEditActionLister);
		mListView.setOnItemClickListener(this);
	}
	/**
	 * Only the search action is consumed, by returning true; every other action returns false so
	 * default handling still runs.
	 */
	private TextView.OnEditorActionListener mEditActionLister = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId,
				KeyEvent event) {
			if (actionId == EditorInfo.IME_ACTION_SEARCH ) {
				hideKeyboard();
				// The query is captured only here, so later refresh and load-more calls reuse this
				// text even if the field is edited afterwards.
				mInputSerachContent = mSearchEdit.getText().toString();
				SearchUser(false);
				return true;
			}
			return false;
		}
	};
	
	/**
	 * A false mIsLoadMore replaces the current results, and true appends to them. An empty stored
	 * query shows a toast, and a missing uid opens login; both return before any progress dialog
	 * or request.
	 */
	private void SearchUser(final boolean mIsLoadMore) {
		String uid = Common.getUid(mContext);
		if (TextUtils.isEmpty(mInputSerachContent)) {
			new XZToast(mContext, mContainerView.getResources().getString(R.string.please_input_user_nickname));
			return;
		}
		
		if (TextUtils.isEmpty(uid)) {
			Intent intent = new Intent();
			intent.setClass(mContext, LoginActivity.class);
			startActivity(intent);
			return;
		}
		
		HashMap<String, String> mParms = new HashMap<String, String>();
		mParms.put("uid", uid);
		mParms.put("action", "3");
		mParms.put("search", mInputSerachContent);
		this.showProgressDialog();
		this.getListData(mIsLoadMore, new CallBack<JSONObject>() {

			@Override
			public void onError(VolleyError error) {
				AddFriendsActivity.this.hideProgressDialog();
			}

			@Override
			public void onComplete(boolean success, JSONObject t) {
				AddFriendsActivity.this.hideProgressDialog();
				// On failure the dialog is still hidden, but mUserList and the list view stay as
				// they were.
				if (!success)
					return;
				// If the data field parses to null or an empty array, a fresh search leaves the
				// list empty and a load more leaves it unchanged; updateListView runs in both
				// cases.
				List<User> mList = JSONArray.parseArray(
						t.getString("data"), User.class);
				if (!mIsLoadMore) {
					if (mUserList != null && mUserList.size() > 0) {
						mUserList.clear();
					}
				}
				if (mList != null && mList.size() > 0) {
					mUserList.addAll(mList);
				}
				updateListView();
			}}, "https://www.shop.example/index.php" + GlobalInterface.LISTS, mParms);
	}
	
	/**
	 * The adapter is created on the first result so that it wraps mUserList; later calls only
	 * notify it of changes.
	 */
	private void updateListView() {
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		} else {
			mAdapter = new UserAdapter(mContext, mUserList, false);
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
	protected void onRefreshStateChanged(int state, PullToRefreshBase refreshView) {
		// 1: pull to refresh, 2: load more
		if (state == 1) {
			SearchUser(false);
		} else if (state == 2) {
			SearchUser(true);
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
			// The click position is one more than the index in mUserList, so position 1 opens the
			// first user. The user is sent both as its uid under fuid and as the whole object.
			int mPosition = position - 1;
			Intent intent1 = new Intent();
			intent1.setClass(mContext, OtherUserInfoActivity.class);
			intent1.putExtra("fuid", mUserList.get(mPosition).uid);
			intent1.putExtra("user", mUserList.get(mPosition));
			startActivity(intent1);
		}
	}
}
