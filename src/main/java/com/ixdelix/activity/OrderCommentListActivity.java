/*
 * Shows the goods of one order that can still be commented on, fetched from the server by the
 * order code passed in the launching intent. setupViews reads the code, starts the request and
 * binds an adapter over the shared canCommentLists list. Each response refills that list in place
 * and redraws it through updateListView. Tapping an item's comment button opens GoCommentActivity
 * with request code 81, and a successful result there broadcasts an order-list refresh and closes
 * this screen. A receiver registered in onCreate and unregistered in onDestroy reloads the list
 * when the refresh action arrives.
 */
package com.ixdelix.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.ixdelix.LoginActivity;
import com.ixdelix.R;
import com.ixdelix.adapter.CommentListAdapter;
import com.ixdelix.entity.CanCommitOrderEntity;
import com.ixdelix.global.Common;
import com.ixdelix.global.GlobalInterface;
import com.ixdelix.listener.ListViewItemListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.cynora.framework.BaseListActivity;
import com.cynora.framework.api.CallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderCommentListActivity extends BaseListActivity {
	private CommentListAdapter commentOrderAdapter;
	/**
	 * Handed to the adapter once and then only cleared and refilled, so later changes are shown by
	 * calling notifyDataSetChanged.
	 */
	private List<CanCommitOrderEntity> canCommentLists = new ArrayList<CanCommitOrderEntity>();
	public static final String ACTION_REFRESH_ORDER_COMMENT_LIST = "com.lovelife.intent.action.ACTION_REFRESH_ORDER_COMMENT_LIST";
	private String orderCode;
	// 收到刷新广播时重新加载可评价列表
	BroadcastReceiver refreshBrocastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (ACTION_REFRESH_ORDER_COMMENT_LIST.equals(action)) {
				// orderCode is only set in setupViews, so a broadcast arriving before that, or
				// with no code given, causes no reload.
				if (!TextUtils.isEmpty(orderCode)) {
					getCanCommentorderList(orderCode, false);
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_comment_list);
		registerRefreshBrocast();
	}

	private void registerRefreshBrocast() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_REFRESH_ORDER_COMMENT_LIST);
		mContext.registerReceiver(refreshBrocastReceiver, filter);
	}

	@Override
	public void setupViews() {
		super.setupViews();
		// The title is only set when the extra is present, but the request below is made either
		// way, with this value as its id.
		orderCode = getIntent().getStringExtra("orderCode");
		if (!TextUtils.isEmpty(orderCode)) {
			setTitleContent(R.drawable.back_btn, 0, mContext.getResources().getString(R.string.order_code) + orderCode
					+ mContext.getResources().getString(R.string.goods_list));
		}
		mTitleLayout.setBackgroundColor(mContext.getResources().getColor(R.color.new_top_title_color));
		// The request is asynchronous, so updateListView right after it binds the still-empty
		// list; the response callback calls it again to show the data.
		getCanCommentorderList(orderCode, false);
		updateListView();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		hideKeyboard();
		if (v.getId() == R.id.leftlayout) {
			finish();
		}
	}

	private void updateListView() {
		/** 设置不可下拉刷新 **/
		mContainerView.setMode(PullToRefreshBase.Mode.DISABLED);
		if (commentOrderAdapter != null) {
			commentOrderAdapter.notifyDataSetChanged();
		} else {
			commentOrderAdapter = new CommentListAdapter(mContext, mItemListener, canCommentLists);
			mListView.setAdapter(commentOrderAdapter);
		}
	}

	ListViewItemListener mItemListener = new ListViewItemListener() {

		@Override
		public void onItemBtnClick(View view, int position) {
			if (view.getId() == R.id.go_comment_btn) {
				// position indexes the same list the adapter displays.
				CanCommitOrderEntity canCommitOrderEntity = canCommentLists.get(position);
				Intent intent = new Intent();
				intent.putExtra("goodsId", canCommitOrderEntity.commentid);
				intent.setClass(mContext, GoCommentActivity.class);
				// Request code 81 is matched in onActivityResult.
				startActivityForResult(intent, 81);
			}
		}

		@Override
		public void onItemBtnLongClick(View view, int position) {
		}

	};

	private void getCanCommentorderList(String orderCode, final boolean isLoadMore) {
		String uid = Common.getUid(mContext);
		// For an empty uid this opens the login screen; its return only leaves that helper, so the
		// check below is what stops the request.
		checkIsLogin(uid);
		if (TextUtils.isEmpty(uid)) {
			return;
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", uid);
		map.put("id", orderCode);
		showProgressDialog();
		getData(new CallBack<JSONObject>() {

			@Override
			public void onError(VolleyError error) {
				hideProgressDialog();
			}

			@Override
			public void onComplete(boolean sucess, JSONObject json) {
				hideProgressDialog();
				if (!sucess) {
					return;
				}
				Log.e("json_data", json.getString("data"));
				// A normal load replaces the list and a load-more appends to it; every call in
				// this class passes false.
				if (!isLoadMore) {
					if (canCommentLists.size() > 0) {
						canCommentLists.clear();
					}
				}
				// If parsing yields null, the list stays cleared and the empty list is redrawn.
				List<CanCommitOrderEntity> temp = JSONArray.parseArray(json.getString("data"),
						CanCommitOrderEntity.class);
				if (temp != null) {
					canCommentLists.addAll(temp);
				}
				updateListView();
			}
		}, "https://www.shop.example/index.php" + GlobalInterface.ORDER_CAN_COMMENT_LIST, map);

	}

	private void checkIsLogin(String uid) {
		if (TextUtils.isEmpty(uid)) {
			Intent intent = new Intent();
			intent.setClass(mContext, LoginActivity.class);
			startActivity(intent);
			return;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result from the comment screen refreshes the order list and closes this
		// screen; other results leave it open unchanged.
		if (requestCode == 81 && resultCode == RESULT_OK) {
			// 刷新我的订单界面
			sendBroadcast(new Intent("com.lovelife.intent.action.refresh.order.list"));
			finish();
		}

	}

	protected void onDestroy() {
		super.onDestroy();
		if (refreshBrocastReceiver != null) {
			unregisterReceiver(refreshBrocastReceiver);
		}
	}

	@Override
	protected void onRefreshStateChanged(int newState, PullToRefreshBase refreshView) {

	}
}
