/*
 * Lists the user's groups from the server with paging, pull-to-refresh and a keyword search box,
 * and opens a group chat when a row is tapped. Every reload goes through getGroupList, whose
 * callback fills mList and calls showData; the state field and currPage decide whether rows are
 * replaced or appended and whether the adapter is created or just notified. Reloads come from the
 * refresh gestures, the search key, the clear button, a broadcast with
 * ACTION_REFRESH_HOBBY_GROUP_LIST, an UpdateTeam event and a matching activity result. The
 * EventBus registration is made in onCreate and the receiver registration in setupViews, and both
 * are removed in onDestroy.
 */
package com.ixdelix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.ixdelix.entity.Group;
import com.ixdelix.event.UpdateTeam;
import com.ixdelix.global.Common;
import com.ixdelix.global.GlobalInterface;
import com.ixdelix.sortlist.ClearEditText;
import com.ixdelix.util.GlideUtils;
import com.ixdelix.widget.DialogManager;
import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.cynora.framework.api.CallBack;
import com.cynora.framework.view.XZToast;
import com.cynora.thinkchatsdk.TCChatManager;
import com.cynora.thinkchatsdk.entity.TCSession;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyGroupListActivity extends IndexActivity implements AdapterView.OnItemClickListener, TextView.OnEditorActionListener {

	/**
	 * Request code checked in onActivityResult; an OK result carrying it reloads the list.
	 */
	private static int CREATE_HOBBY_GROUP = 0x01;

	RecyclerView mRecyclerView;

	MaterialRefreshLayout mRefreshLaout;

	private String mTitle;

	private boolean isSelectSend;
	private List<Group> mList = new ArrayList<>();

	private CommonAdapter<Group> myGroupListAdapter;

	/**
	 * currPage is 1-based and is overwritten, together with totalPage, from each successful
	 * response's pageInfo; onRefreshLoadMore compares the two to decide whether a further page
	 * exists.
	 */
	private int currPage = 1, totalPage = 1, pageSize = 20;

	private static final int STATE_NORMAL = 0;
	private static final int STATE_REFREH = 1;
	private static final int STATE_MORE = 2;

	/**
	 * STATE_NORMAL builds the adapter, STATE_REFREH replaces rows in the existing adapter,
	 * STATE_MORE appends rows.
	 */
	private int state = STATE_NORMAL;

	public static final String ACTION_REFRESH_HOBBY_GROUP_LIST = "com.lovelife.intent.action.ACTION_REFRESH_HOBBY_GROUP_LIST";

	private BroadcastReceiver mRefreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (TextUtils.isEmpty(action))
				return;

			if (action.equals(ACTION_REFRESH_HOBBY_GROUP_LIST)) {
				// Reloads in normal mode, which clears mList and builds a new adapter; currPage is
				// left as it is, so the page it currently holds is requested.
				state = STATE_NORMAL;
				getGroupList();
			}
		}
	};

	/**
	 * Current search box text, sent as the keyword on every request; it stays null until the user
	 * types or clears the box.
	 */
	private String mSearch;

	private ClearEditText mEditText;

	ClearEditText.OnClearClick mOnClearClick = new ClearEditText.OnClearClick() {
		@Override
		public void onClearListener() {
			// Clearing empties both the box and the keyword before reloading from page 1, so the
			// request carries an empty keyword.
			mEditText.setText("");
			mSearch = "";
			refreshData();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_list);
		EventBus.getDefault().register(this);
	}

	@Override
	public void setupViews() {
		mTitle = getIntent().getStringExtra("title");
		isSelectSend = getIntent().getBooleanExtra("isSelectSend", false);
		setTitleLayout("我的群组");
		mRecyclerView = (RecyclerView) findViewById(R.id.recyclerview);
		mRefreshLaout = (MaterialRefreshLayout) this.findViewById(R.id.refresh_view);
		mEditText = (ClearEditText) this.findViewById(R.id.goods_search_edt);
		mEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Only records the text; the list is not reloaded until the search key or the
				// clear button is used.
				String str = s.toString();
				mSearch = str;
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		mEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		mEditText.setSingleLine(true);
		mEditText.setInputType(InputType.TYPE_CLASS_TEXT);
		mEditText.setOnEditorActionListener(this);
		mEditText.setOnClearClickLister(mOnClearClick);
		initRefreshLayout();
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_REFRESH_HOBBY_GROUP_LIST);
		// Registered here and unregistered in onDestroy.
		MyGroupListActivity.this.registerReceiver(mRefreshReceiver, filter);
		state = STATE_NORMAL;
		currPage = 1;
		getGroupList();
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// The search key hides the keyboard and reloads from page 1 using mSearch; returning true
		// consumes the action.
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			hideKeyboard();
			String searchStr = mEditText.getText().toString();
			refreshData();
			return true;
		}
		return false;
	}

	public void getGroupList() {
		Map<String, String> params = new HashMap<>();
		params.put("type", 4 + "");
		params.put("uid", Common.getUid(mContext));
		params.put("token", Common.getToken(mContext));
		params.put("keyword", mSearch);
		params.put("page", "" + currPage);
		showProgressDialog();
		getData(new CallBack<JSONObject>() {
			@Override
			public void onError(VolleyError volleyError) {
				hideProgressDialog();
				onLoadFailed();
			}

			@Override
			public void onComplete(boolean success, JSONObject obj) {
				hideProgressDialog();
				if (!success) {
					onLoadFailed();
					return;
				}
				// Only a load-more keeps existing rows; any other state replaces them, e.g. a
				// search result replaces the previous list rather than adding to it.
				if (state != STATE_MORE && (mList != null && mList.size() > 0)) {
					mList.clear();
				}
				JSONObject jsonObject = obj.getJSONObject("pageInfo");
				// Without pageInfo, the paging values set before the request stay in place.
				if (jsonObject != null) {
					totalPage = jsonObject.getIntValue("pageCount");
					currPage = jsonObject.getIntValue("page");
				}
				List<Group> list = JSONArray.parseArray(obj.getString("data"), Group.class);
				// An empty or missing data array adds nothing, but showData still runs so the
				// refresh indicator stops.
				if (list != null && list.size() > 0) {
					mList.addAll(list);
				}
				showData();
			}
		}, "https://www.shop.example/index.php" + GlobalInterface.MYGROUP, params);
	}

	private void showData() {
		switch (state) {
		case STATE_NORMAL:
			// Created once over mList; rows with an empty name or logo skip setting that field.
			myGroupListAdapter = new CommonAdapter<Group>(mContext, R.layout.team_item, mList) {
				@Override
				protected void convert(ViewHolder holder, Group group, int position) {
					if (!TextUtils.isEmpty(group.getGroupName())) {
						holder.setText(R.id.tv_name, group.getGroupName());
					}
					// Shows the member count in parentheses, e.g. "(12)".
					holder.setText(R.id.tv_count, "(" + group.getGroupMenberCount() + ")");
					ImageView imageView = holder.getView(R.id.iv_head);
					if (!TextUtils.isEmpty(group.getGroupLogoSmall())) {
						GlideUtils.load(mContext, group.getGroupLogoSmall(), imageView, 4);
					}
				}
			};
			myGroupListAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
				@Override
				public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
					// The position indexes mList directly, as this adapter has no header row.
					Group group = mList.get(position);
					// 200 is the group chat type
					TCSession tcSession = TCChatManager.getInstance().getSessionByID(group.getGroupID(), 200);
					// Reuses the chat manager's existing session for this group; if there is none,
					// a new group-type session is built from the group's id, name and logo so the
					// chat screen still has a session.
					if (tcSession == null) {
						tcSession = new TCSession();
						tcSession.setChatType(200);
						tcSession.setFromId(group.getGroupID());
						tcSession.setSessionName(group.getGroupName());
						tcSession.setSessionHead(group.getGroupLogoSmall());
					}
					Intent intent = new Intent();
					intent.setClass(mContext, ChatMainActivity.class);
					intent.putExtra("session", tcSession);
					intent.putExtra("group_id", group.getGroupID());
					intent.putExtra("group", group);
					startActivity(intent);
				}

				@Override
				public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
					return false;
				}
			});
			mRecyclerView.setAdapter(myGroupListAdapter);
			mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
			mRecyclerView.setItemAnimator(new DefaultItemAnimator());
			mRefreshLaout.finishRefresh();
			break;
		case STATE_REFREH:
			// Notifies the existing adapter and returns to the top, since the rows now come from
			// page 1.
			myGroupListAdapter.notifyDataSetChanged();
			mRecyclerView.scrollToPosition(0);
			mRefreshLaout.finishRefresh();
			break;
		case STATE_MORE:
			myGroupListAdapter.notifyDataSetChanged();
			// Moves the view toward the end of the list, where the appended page sits.
			mRecyclerView.scrollToPosition(mList.size());
			mRefreshLaout.finishRefreshLoadMore();
			break;
		}
	}

	private void onLoadFailed() {
		if (state == STATE_MORE) {
			// Undoes the increment from loadMoreData so the next load-more requests the same page.
			currPage--;
			mRefreshLaout.finishRefreshLoadMore();
		} else {
			mRefreshLaout.finishRefresh();
		}
	}

	private void loadMoreData() {
		state = STATE_MORE;
		currPage++;
		getGroupList();
	}

	private void refreshData() {
		state = STATE_REFREH;
		currPage = 1;
		// A refresh before any load has succeeded has no adapter to notify, so it builds one
		// instead.
		if (myGroupListAdapter == null) {
			state = STATE_NORMAL;
		}
		getGroupList();
	}

	private void initRefreshLayout() {
		mRefreshLaout.setLoadMore(true);
		mRefreshLaout.setMaterialRefreshListener(new MaterialRefreshListener() {
			@Override
			public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
				refreshData();
			}

			@Override
			public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
				super.onRefreshLoadMore(materialRefreshLayout);
				// Example: once page 3 of 3 has loaded, currPage equals totalPage, so a toast
				// shows and the indicator stops with no request.
				if (currPage < totalPage) {
					loadMoreData();
				} else {
					new XZToast(mContext, "没有更多数据啦");
					mRefreshLaout.finishRefreshLoadMore();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		hideKeyboard();
		switch (v.getId()) {
		case R.id.leftlayout:
			finish();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads with the current state and page after the screen started with CREATE_HOBBY_GROUP
		// returns OK.
		if (requestCode == CREATE_HOBBY_GROUP && resultCode == RESULT_OK) {
			getGroupList();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Offsets the position by one, so position 1 maps to the first group; besides the session
		// and group it also passes the join flag and an is_hobby_grup value of 0.
		Group group = mList.get(position - 1);
		TCSession tcSession = TCChatManager.getInstance().getSessionByID(group.getGroupID(), 200);
		if (tcSession == null) {
			tcSession = new TCSession();
			tcSession.setChatType(200);
			tcSession.setFromId(group.getGroupID());
			tcSession.setSessionName(group.getGroupName());
			tcSession.setSessionHead(group.getGroupLogoSmall());
		}
		Intent intent = new Intent();
		intent.setClass(mContext, ChatMainActivity.class);
		intent.putExtra("session", tcSession);
		intent.putExtra("group_id", group.getGroupID());
		intent.putExtra("is_join", group.getGroupIsJoin());
		intent.putExtra("group", group);
		intent.putExtra("is_hobby_grup", 0);
		startActivity(intent);


	}

	/**
	 * Asks the user to confirm a group; confirming returns it as "selectGroup" with RESULT_OK and
	 * closes the screen, while cancelling only dismisses the dialog.
	 */
	private void showSelectDiaglog(View view, final String mTitle, final Group group) {
		DialogManager.showSelectGiveFriendsAlertDialog(this, mContext, view, mTitle, "",
				new DialogManager.selectGiveFriendsListener() {
					@Override
					public void selectFriend() {
						DialogManager.dismiss();
						Intent intent = new Intent();
						intent.putExtra("selectGroup", group);
						MyGroupListActivity.this.setResult(RESULT_OK, intent);
						MyGroupListActivity.this.finish();
					}

					@Override
					public void cancleSelect() {
						DialogManager.dismiss();
					}
				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs the registrations made in setupViews and onCreate so neither the receiver nor the
		// subscriber outlives the activity.
		if (mRefreshReceiver != null) {
			unregisterReceiver(mRefreshReceiver);
		}
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Each UpdateTeam event, delivered on the main thread, reloads the list from page 1.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(UpdateTeam updateTeam) {
		refreshData();
	}
}
