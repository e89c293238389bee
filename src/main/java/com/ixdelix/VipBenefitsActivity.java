/*
 * Lists a shop's member benefits and, when a rule inside a benefit is tapped, submits that benefit
 * and rule to the DELETEMEMBERWELFARE endpoint. getVipBenefitsData posts uid and shop id to
 * MEMBERWELFARE, refills mVipList from the parsed data array and refreshes the list through
 * updateListView. A successful submit, or a broadcast with the action_vipbenefits action, reloads
 * the benefits. The receiver is registered in setupViews and unregistered in onDestroy.
 */
package com.ixdelix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.ixdelix.adapter.VipBenefitsListAdapter;
import com.ixdelix.entity.AppState;
import com.ixdelix.entity.VipBenfis;
import com.ixdelix.global.Common;
import com.ixdelix.global.GlobalInterface;
import com.ixdelix.listener.VipBenefitsListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.cynora.framework.api.CallBack;
import com.cynora.framework.view.XZToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//会员福利
public class VipBenefitsActivity extends PhotoListActivity {
	/**
	 * The adapter holds this same list instance, and the list is cleared and refilled in place,
	 * never replaced, so notifyDataSetChanged sees every reload.
	 */
	private List<VipBenfis> mVipList = new ArrayList<VipBenfis>();
	private VipBenefitsListAdapter mAdapter;
	/**
	 * Taken from the shop_id extra; 0, the default, stops both the load and the submit with a
	 * toast.
	 */
	private int mShopId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vip_benefits);
	}

	@Override
	public void setupViews() {
		super.setupViews();
		setTitleLayout("会员福利");
		mShopId=getIntent().getIntExtra("shop_id", 0);
		//隐藏ListView的分割线
		mListView.setDivider(null);
		// 设置不可刷新
		mContainerView.setMode(PullToRefreshBase.Mode.DISABLED);
		// 广播
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.xizuelife.intent.action.action_vipbenefits");
		registerReceiver(mReceiver, filter);
		getVipBenefitsData();
		// The load is asynchronous, so this call creates the adapter over the still-empty list,
		// and the callback later only notifies it.
		updateListView();
	}

	private void getVipBenefitsData() {
		Map<String, String> params = new HashMap<String, String>();
		String uid = Common.getUid(mContext);
		// An empty uid or a shop id of 0 returns before the progress dialog is shown, so no dialog
		// is left open.
		if (TextUtils.isEmpty(uid)) {
			new XZToast(mContext, "用户不存在");
			return;
		}
		if (mShopId == 0) {
			new XZToast(mContext, "该店铺不存在");
			return;
		}
		params.put("uid", uid);
		params.put("id", String.valueOf(mShopId));
		showProgressDialog();
		String url = "https://www.shop.example/index.php"
				+ GlobalInterface.MEMBERWELFARE;
		getData(new CallBack<JSONObject>() {
			@Override
			public void onError(VolleyError error) {
				hideProgressDialog();
				new XZToast(mContext, error.errorMsg);
			}

			@Override
			public void onComplete(boolean isSuccess, JSONObject result) {
				hideProgressDialog();
				if (!isSuccess) {
					return;
				}
				Log.e("会员福利", result.toString());
				// Code 0 means success; any other code shows the server's errorMsg, or a generic
				// failure text when that is empty.
				AppState state = new AppState(result.getString("state"));
				if (state == null) {// 状态信息不存在
					new XZToast(mContext, "获取数据失败");
					return;
				}
				if (state.code != 0) {
					String msg = state.errorMsg;
					if (TextUtils.isEmpty(msg)) {
						msg = "获取数据失败";
					}
					new XZToast(mContext, msg);
					return;
				}
				List<VipBenfis> list = JSONObject.parseArray(
						result.getString("data"), VipBenfis.class);
				// Old entries are cleared even when the new array is empty or missing, so an empty
				// response empties the list.
				if (mVipList != null && mVipList.size() > 0) {
					mVipList.clear();
				}
				if (list != null && list.size() > 0) {
					mVipList.addAll(list);
				}
				updateListView();
			}
		}, url, params);
	}

	private void addData() {
	}

	VipBenefitsListener listener = new VipBenefitsListener() {
		@Override
		public void onItemBtnClick(View view, int position, int smallposition) {
			final String uid = Common.getUid(mContext);
			if (TextUtils.isEmpty(uid)) {
				new XZToast(mContext, "用户不存在");
				return;
			}
			if (mShopId == 0) {
				new XZToast(mContext, "该店铺不存在");
				return;
			}
			int bigId = mVipList.get(position).id;//福利id
			// An id of 0 is treated as a missing benefit or rule, and nothing is sent.
			if (bigId == 0) {
				new XZToast(mContext, "该福利不存在");
				return;
			}
			int smallId = mVipList.get(position).rule.get(smallposition).id;
			if (smallId == 0) {
				new XZToast(mContext, "该福利规则不存在");
				return;
			}
			Map<String, String> params = new HashMap<String, String>();
			params.put("uid", uid);
			params.put("id", String.valueOf(mShopId));
			params.put("w_id", String.valueOf(bigId));
			params.put("ruleid", String.valueOf(smallId));
			showProgressDialog();
			String url = "https://www.shop.example/index.php" + GlobalInterface.DELETEMEMBERWELFARE;
			getData(new CallBack<JSONObject>() {
				@Override
				public void onError(VolleyError error) {
					hideProgressDialog();
					new XZToast(mContext, error.errorMsg);
				}

				@Override
				public void onComplete(boolean isSuccess, JSONObject result) {
					hideProgressDialog();
					if (!isSuccess) {
						return;
					}
					// Here the state is read as an object with getObject, while the load path
					// builds AppState from the state string.
					AppState state = result.getObject("state", AppState.class);
					if (state == null) {// 状态信息不存在
						new XZToast(mContext, "提交数据失败");
						return;
					}
					String errorMsg = state.errorMsg;
					// The server message takes priority, and the code is checked only when that
					// message is empty; a non-empty message with code 0 is shown without reloading
					// the list.
					if (TextUtils.isEmpty(errorMsg)) {
						int code = state.code;
						if (code == 0) {//提交数据成功
							errorMsg = "提交数据成功";
							getVipBenefitsData();
						}else {
							errorMsg = "提交数据失败";
						}
					}
					new XZToast(mContext, errorMsg);
				}
			}, url, params);
		}

	};

	/**
	 * The first call creates and attaches the adapter with the shop id; later calls only notify
	 * it.
	 */
	private void updateListView() {
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		} else {
			mAdapter = new VipBenefitsListAdapter(mContext, mVipList, listener);
			mAdapter.setShopid(mShopId);
			mListView.setAdapter(mAdapter);
		}

	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		super.onClick(view);
		int id = view.getId();
		switch (id) {
		case R.id.leftlayout:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onRefreshStateChanged(int refreshState,
			PullToRefreshBase refreshView) {
		// Only refreshState 1 reloads, and pull gestures are disabled in setupViews.
		if (refreshState == 1) { // 刷新动作
			getVipBenefitsData();
		} 
	}

	// 广播接收器
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null) {
				return;
			}
			String action = intent.getAction();
			if (TextUtils.isEmpty(action)) {
				return;
			}
			// Another component can send this action to make the list reload from the server.
			if (action.equals("com.xizuelife.intent.action.action_vipbenefits")) { // 会员福利
				getVipBenefitsData();
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}
	}
}
