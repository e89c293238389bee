/*
 * Shows a paged list of incoming friend requests loaded from the server, with a search box,
 * pull-to-refresh, load-more, and accept or decline buttons on each row. A single request method,
 * getNewFriendList, serves every path. The shared fields state, currPage, totalPage, mSearch and
 * mList decide what is sent. They also decide how showData applies the reply: build a new adapter,
 * refresh and jump to the top, or append and jump to the end. Accepting or declining posts to a
 * second endpoint, then reloads page 1 and tells other screens through broadcasts and EventBus.
 */
package com.ixdelix;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.ixdelix.entity.User;
import com.ixdelix.event.UpdateUserList;
import com.ixdelix.global.Common;
import com.ixdelix.global.FeatureFunction;
import com.ixdelix.global.GlobalInterface;
import com.ixdelix.sortlist.ClearEditText;
import com.ixdelix.util.GlideUtils;
import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.cynora.framework.api.CallBack;
import com.cynora.framework.view.XZToast;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewFriednListActivity extends IndexActivity implements
		AdapterView.OnItemClickListener, TextView.OnEditorActionListener {

	/**
	 * The receiver registered in setupViews listens for this action; such a broadcast reloads the
	 * current page with state set to STATE_NORMAL.
	 */
	public static final String ACTION_REFRESH_HOBBY_GROUP_LIST = "com.lovelife.intent.action.ACTION_REFRESH_HOBBY_GROUP_LIST";
	/**
	 * Compared in onActivityResult; a RESULT_OK result with this request code reloads the list.
	 */
	private static int CREATE_HOBBY_GROUP = 1;
	/**
	 * showData switches on these values: 0 builds a fresh adapter, 1 updates the existing one and
	 * scrolls to the top, 2 updates it and scrolls towards the appended rows.
	 */
	private static final int STATE_NORMAL = 0;
	private static final int STATE_REFREH = 1;
	private static final int STATE_MORE = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.temp_friend_list);

	}

	ClearEditText mEditText;
	RecyclerView mRecyclerView;
	MaterialRefreshLayout mRefreshLaout;
	/**
	 * Wraps mList itself, so clearing or appending to mList and then calling notifyDataSetChanged
	 * is how rows change; it stays null until the first STATE_NORMAL reply.
	 */
	private CommonAdapter<User> myTeampUserAdapter;
	private String mTitle;
	private boolean isSelectSend;

	@Override
	public void setupViews() {
		setRightTextTitleContent(com.ixdelix.R.drawable.black_back_icon, "添加朋友", "新的朋友");
		mRecyclerView = (RecyclerView) findViewById(R.id.recyclerview);
		mRefreshLaout = (MaterialRefreshLayout) findViewById(R.id.refresh_view);
		mEditText = (ClearEditText) findViewById(R.id.goods_search_edt);
		mEditText.setHint("差聚号/手机号");
		mEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Keeps mSearch in step with every keystroke, but no request is sent until the
				// search key or the clear button is used.
				String value = s.toString();
				mSearch = value;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		// A single-line text field with the search IME action makes the keyboard show a search
		// key, whose press reaches onEditorAction.
		mEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		mEditText.setSingleLine(true);
		mEditText.setInputType(InputType.TYPE_CLASS_TEXT);
		mEditText.setOnEditorActionListener(this);
		mEditText.setOnClearClickLister(mOnClearClick);
		initRefreshLayout();
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_REFRESH_HOBBY_GROUP_LIST);
		// Paired with the unregisterReceiver call in onDestroy.
		registerReceiver(mRefreshReceiver, filter);

		// The first load asks for page 1 in STATE_NORMAL, so showData creates the adapter.
		currPage = 1;
		state = STATE_NORMAL;
		getNewFriendList();
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Only the search action is consumed; returning false for any other action leaves it to
		// the widget.
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			hideKeyboard();
			String value = mEditText.getText().toString();
			// The request reads mSearch, which the text watcher has already set to the same text.
			refreshData();
			return true;
		}
		return false;
	}

	private BroadcastReceiver mRefreshReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (TextUtils.isEmpty(action)) {
				return;
			}
			if (action.equals(ACTION_REFRESH_HOBBY_GROUP_LIST)) {
				state = STATE_NORMAL;
				getNewFriendList();
			}
		}
	};

	ClearEditText.OnClearClick mOnClearClick = new ClearEditText.OnClearClick() {

		@Override
		public void onClearListener() {
			// Both the box and mSearch are emptied, so the following request sends an empty
			// keyword.
			mEditText.setText("");
			mSearch = "";
			refreshData();
		}
	};

	/**
	 * currPage is the page being requested, later overwritten by the page the server reports;
	 * totalPage comes from the server's pageCount.
	 */
	private int currPage = 1;
	private int totalPage = 1;
	private int pageSize = 20;
	private int state = STATE_NORMAL;
	private List<User> mList = new ArrayList<User>();
	private String mSearch;

	public void getNewFriendList() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", Common.getUid(mContext));
		map.put("token", Common.getToken(mContext));
		// mSearch is null until the user types; HashMap accepts a null value.
		map.put("keyword", mSearch);
		map.put("page", "" + currPage);
		// The dialog is shown for each request, and every callback path hides it before doing
		// anything else.
		showProgressDialog();
		getData(new CallBack<JSONObject>() {
			@Override
			public void onError(VolleyError error) {
				hideProgressDialog();
				onLoadFailed();
			}

			@Override
			public void onComplete(boolean success, JSONObject result) {
				hideProgressDialog();
				if (!success) {
					onLoadFailed();
					return;
				}
				// Only load-more keeps the old rows; for example, page 2 appends its rows after
				// the 20 from page 1, while a refresh replaces them.
				if (state != STATE_MORE && mList != null && mList.size() > 0) {
					mList.clear();
				}
				JSONObject pageInfo = result.getJSONObject("pageInfo");
				if (pageInfo != null) {
					// The server's figures overwrite the local paging values, so currPage ends up
					// as whatever page the reply says it holds.
					totalPage = pageInfo.getIntValue("pageCount");
					currPage = pageInfo.getIntValue("page");
				}

				// The data field is parsed as a JSON array of User; a null or empty result adds
				// nothing, leaving the list cleared on a refresh.
				List<User> userList = JSONArray.parseArray(
						result.getString("data"), User.class);
				if (userList != null && userList.size() > 0) {
					mList.addAll(userList);
				}
				showData();
			}
		}, "https://www.app-server.example/index.php" + GlobalInterface.NEW_FRIEND, map);
	}

	private void onLoadFailed() {
		if (state == STATE_MORE) {
			// Undoes the increment made in loadMoreData, so the next load-more asks for the same
			// page again, e.g. 3 falls back to 2.
			currPage--;
			mRefreshLaout.finishRefreshLoadMore();
		} else {
			mRefreshLaout.finishRefresh();
		}
	}

	private void showData() {

			// Mark the first request whose time lies within the recent window
			for (User user : mList) {
				String time = user.createtime;
				if (TextUtils.isEmpty(time)) {
					continue;
				}
				// Strings with a dash are parsed as yyyy-MM-dd HH:mm:ss; any other string is read
				// as epoch seconds and multiplied by 1000, so "1000" becomes 1,000,000 ms; a
				// non-numeric string without a dash throws NumberFormatException.
				long timeFormat = time.contains("-") ? FeatureFunction
						.getLongTime(time, "yyyy-MM-dd HH:mm:ss")
						: Long.valueOf(time) * 1000;
				// The window is 3 × 24 × 60 × 60 × 1000 = 259,200,000 ms back from now.
				if (timeFormat >= System.currentTimeMillis() - 3L * 24 * 60 * 60 * 1000) {
					user.isOverThreeDay = true;
					break;
				}
			}

		switch (state) {
		case STATE_NORMAL:

			myTeampUserAdapter = new CommonAdapter<User>(mContext,
					R.layout.new_firend_item, mList) {

				@Override
				protected void convert(ViewHolder holder, final User user,
						int position) {
					if (!TextUtils.isEmpty(user.name)) {
						holder.setText(R.id.tv_name, user.name);
					}
					if (!TextUtils.isEmpty(user.remark)) {
						holder.setText(R.id.tv_remark, user.remark);
					}
					ImageView imageView = holder.getView(R.id.iv_head);
					String head = user.head;
					if (!TextUtils.isEmpty(head)) {
						GlideUtils.loadHead(mContext, head, imageView);
					}
					if (user.isOverThreeDay) {
						holder.setVisible(R.id.tv_day, true);
					} else {
						holder.setVisible(R.id.tv_day, false);
					}
					TextView tvStateAgree = holder.getView(R.id.tv_state_agree);
					// Hidden by default and shown again only for pending, unexpired requests, so a
					// recycled row doesn't keep a stale decline button.
					holder.setVisible(R.id.tv_state_refund, false);
					// Status 0 with is_expired 0 is pending: the agree button sends action 0 and
					// the decline button action 1. Status 1 shows the added label, and any other
					// status shows the refused label.
					if (user.status == 0) {
						if (user.is_expired == 0) {
							tvStateAgree.setText("同意");
							holder.setVisible(R.id.tv_state_refund, true);
							tvStateAgree.setBackground(mContext.getResources()
									.getDrawable(R.drawable.blue_btn_20));
							tvStateAgree.setTextColor(Color
									.parseColor("#FFFFFF"));
							holder.setOnClickListener(R.id.tv_state_agree,
									new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											applyFriends(user.uid, 0);
										}
									});
							holder.setOnClickListener(R.id.tv_state_refund,
									new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											applyFriends(user.uid, 1);
										}
									});

						} else {
							tvStateAgree.setText("已过期");
							tvStateAgree.setBackground(null);
							tvStateAgree.setTextColor(Color
									.parseColor("#BFBEBE"));
						}

					} else {
						if (user.status == 1) {
							tvStateAgree.setText("已添加");
						} else {
							tvStateAgree.setText("已拒绝");
						}
						tvStateAgree.setBackground(null);
						tvStateAgree.setTextColor(Color.parseColor("#BFBEBE"));
					}
				}
			};

			// The layout manager and animator are set again whenever the STATE_NORMAL path builds
			// a new adapter.
			mRecyclerView.setAdapter(myTeampUserAdapter);
			mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
			mRecyclerView.setItemAnimator(new DefaultItemAnimator());
			mRefreshLaout.finishRefresh();
			break;
		case STATE_REFREH:
			myTeampUserAdapter.notifyDataSetChanged();
			mRecyclerView.scrollToPosition(0);
			mRefreshLaout.finishRefresh();
			break;
		case STATE_MORE:
			myTeampUserAdapter.notifyDataSetChanged();
			mRecyclerView.scrollToPosition(mList.size());
			mRefreshLaout.finishRefreshLoadMore();
			break;
		}

	}

	private void loadMoreData() {
		state = STATE_MORE;
		// The page is bumped before the request; onLoadFailed reverts it if the call fails.
		currPage++;
		getNewFriendList();
	}

	private void refreshData() {
		state = STATE_REFREH;
		currPage = 1;
		// With no adapter yet, a refresh falls back to STATE_NORMAL so showData builds one instead
		// of notifying a null adapter.
		if (myTeampUserAdapter == null) {
			state = STATE_NORMAL;
		}
		getNewFriendList();
	}

	private void initRefreshLayout() {
		mRefreshLaout.setLoadMore(false);
		mRefreshLaout.setMaterialRefreshListener(new MaterialRefreshListener() {
			@Override
			public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
				refreshData();
			}

			@Override
			public void onRefreshLoadMore(
					MaterialRefreshLayout materialRefreshLayout) {
				super.onRefreshLoadMore(materialRefreshLayout);
				// Loads more only while pages remain; for example, on page 3 of 3 it shows the
				// no-more-data toast and stops the spinner.
				if (currPage < totalPage) {
					loadMoreData();
				} else {
					new XZToast(mContext, "没有更多数据啦");
					mRefreshLaout.finishRefreshLoadMore();
				}
			}
		});
	}

	/**
	 * The left layout closes the screen, and the right layout opens AddFriendActitivy.
	 */
	public void onClick(View v) {
		super.onClick(v);
		hideKeyboard();
		int vid = v.getId();
		switch (vid) {
		case R.id.leftlayout:
			this.finish();
			break;
		case R.id.rightlayout:
			startActivity(new Intent(mContext, AddFriendActitivy.class));
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == CREATE_HOBBY_GROUP && resultCode == Activity.RESULT_OK) {
			getNewFriendList();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Without a stored uid this goes to login; otherwise it opens the clicked row's profile,
		// passing its uid as fuid and type 0.
		if (TextUtils.isEmpty(Common.getUid(mContext))) {
			// login first
			Intent intent = new Intent();
			intent.setClass(mContext, LoginActivity.class);
			startActivity(intent);
		} else {
			Intent intent = new Intent();
			intent.setClass(mContext, OtherUserInfoActivity.class);
			intent.putExtra("fuid", mList.get(position).uid);
			intent.putExtra("type", 0);
			startActivity(intent);
		}
	}

	/**
	 * The row buttons pass 0 to accept and 1 to decline. Nothing is sent without a logged-in uid,
	 * and a failed call only hides the dialog.
	 */
	private void applyFriends(String uid, int action) {
		String myUid = Common.getUid(mContext);
		if (TextUtils.isEmpty(myUid)) {
			return;
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", Common.getToken(mContext));
		map.put("uid", myUid);
		map.put("fuid", uid);
		map.put("action", String.valueOf(action));
		showProgressDialog();
		getData(new CallBack<JSONObject>() {
			@Override
			public void onError(VolleyError error) {
				hideProgressDialog();
			}

			@Override
			public void onComplete(boolean success, JSONObject result) {
				hideProgressDialog();
				if (!success) {
					return;
				}
				Log.e("applyFriends", result.toString());
				// After success the list reloads from page 1. Two broadcasts and an UpdateUserList
				// event then let other screens showing friends or contacts update.
				refreshData();
				sendBroadcast(new Intent(
						"com.xizuelife.intent.action.ACTION_REFRESH_USER_FRIENDS_FOLLOW"));
				sendBroadcast(new Intent(
						"com.lovelife.intent.action.REFRESH_CONTACT_ACTION"));
				EventBus.getDefault().post(new UpdateUserList());

			}
		}, "https://www.app-server.example/index.php" + GlobalInterface.FRIEND_CHECK, map);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The receiver field is set when the activity is constructed, so this unregisters the one
		// registered in setupViews.
		if (mRefreshReceiver != null) {
			unregisterReceiver(mRefreshReceiver);
		}
	}
}
