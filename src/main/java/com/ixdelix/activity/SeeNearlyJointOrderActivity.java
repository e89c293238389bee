/*
 * Lists nearby group orders, either all nearby ones or only those for one goods item whose id
 * arrives as "mergeGoodsId". setupViews reads the extras and picks the mode. getLocationData then
 * takes a single location fix and passes the coordinates to getMergeGoodsList or
 * getNearlyMergeList, and both fill the shared mergeOrderLists. In join mode, a row's button or
 * the give-out button opens UserAddressActivity with the goods id, count and extend values; in
 * browse mode, tapping a row opens the goods detail. A broadcast receiver, registered in onCreate
 * and unregistered in onDestroy, closes the screen and asks the shopping cart to refresh.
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
import android.widget.AdapterView;
import android.widget.Button;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.ixdelix.ChangeCityListActivity;
import com.ixdelix.LoginActivity;
import com.ixdelix.R;
import com.ixdelix.adapter.SeeNearlyJointOrderAdapter;
import com.ixdelix.entity.GoodsMergeDistanceEntity;
import com.ixdelix.entity.MapInfo;
import com.ixdelix.entity.MergeOrderEntity;
import com.ixdelix.global.Common;
import com.ixdelix.global.GlobalInterface;
import com.ixdelix.listener.ListViewItemListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.cynora.framework.BaseListActivity;
import com.cynora.framework.api.CallBack;
import com.cynora.framework.util.ToolUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SeeNearlyJointOrderActivity extends BaseListActivity implements
		AdapterView.OnItemClickListener {
	private Button giveOutMergeBtn;

	private String mLocationCity;
	private LocationClient mLocationClient;

	private SeeNearlyJointOrderAdapter jointAdapter;
	/**
	 * These stay 0.0 until the first fix arrives, so a pull before then sends "0.0" coordinates.
	 */
	double mLat = 0.0;
	double mLng = 0.0;

	/**
	 * Shared with the adapter by reference, so it is only cleared and refilled, never reassigned.
	 */
	private List<MergeOrderEntity> mergeOrderLists = new ArrayList<MergeOrderEntity>();
	/**
	 * True when a goods id was passed in. The adapter receives this flag, and onItemClick opens
	 * details only when it is false.
	 */
	private boolean isJoinMerge = false;
	private String goodsId,count,extend;
	/**
	 * Row limit supplied by the caller, defaulting to 0. Once the loaded rows reach it, the
	 * give-out button is hidden.
	 */
	private int pindanTotalcount;
	private GoodsMergeDistanceEntity mergeDistanceDetail;

	public static final String ACTION_FINISH_ACTIVITY = "com.lovelife.intent.action.ACTION_FINISH_ACTIVITY";

	/*
	 * 当确认订单后，取消该activity，并返回到购物车
	 */
	BroadcastReceiver refreshBrocastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Sends the cart refresh broadcast before finishing, so the cart shows current
			// contents when the user returns to it.
			if (ACTION_FINISH_ACTIVITY.equals(action)) {
				Intent refreshShopCarintent = new Intent(
						"com.xizuelife.intent.action.refresh.shopcart");
				mContext.sendBroadcast(refreshShopCarintent);
				finish();
			}
		}
	};

	ListViewItemListener mListener = new ListViewItemListener() {

		@Override
		public void onItemBtnClick(View v, int position) {
			int id = v.getId();
			switch (id) {
			case R.id.joint_order_btn:
				// Unlike onItemClick, this uses position directly as the list index.
				MergeOrderEntity mergeOrderEntity = mergeOrderLists
						.get(position);
				// Joining needs a goods id; without one the tap does nothing. The chosen order
				// entity travels with the Intent, together with isAddJoin, so the address screen
				// adds to that existing order.
				if (!TextUtils.isEmpty(goodsId)) {
					Intent intent = new Intent();
					intent.putExtra("isMerge", true);
					intent.putExtra("isAddJoin", true);
					intent.putExtra("addMergeEntity", mergeOrderEntity);
					intent.putExtra("mergeGoodsId", goodsId);
					intent.putExtra("extend", extend);
					intent.putExtra("count", count);
					intent.setClass(mContext, UserAddressActivity.class);
					startActivity(intent);
				}
				break;

			default:
				break;
			}

		}

		@Override
		public void onItemBtnLongClick(View v, int position) {

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.see_nearly_joint_order);
		// Must stay paired with the unregisterReceiver call in onDestroy, since unregistering a
		// receiver that was never registered throws IllegalArgumentException.
		registerRefreshBrocast();
	}

	/*
	 * 注册结束本页面的广播
	 */
	private void registerRefreshBrocast() {
		IntentFilter myIntentFilter06 = new IntentFilter();
		myIntentFilter06.addAction(ACTION_FINISH_ACTIVITY);
		mContext.registerReceiver(refreshBrocastReceiver, myIntentFilter06);
	}

	@Override
	public void setupViews() {
		super.setupViews();

		goodsId = getIntent().getStringExtra("mergeGoodsId");
		count = getIntent().getStringExtra("count");
		extend = getIntent().getStringExtra("extend");
		pindanTotalcount = getIntent().getIntExtra(
				"pindanTotalcount",0);
		mergeDistanceDetail = (GoodsMergeDistanceEntity) getIntent()
				.getSerializableExtra("mergeDistanceDetail");
		giveOutMergeBtn = (Button) findViewById(R.id.give_out_mergeOrder_btn);
		giveOutMergeBtn.setOnClickListener(this);// 发起订单按钮
		// An empty id means browse mode: a different title and no give-out button. Only
		// getMergeGoodsList shows that button again, and browse mode never calls it.
		if (TextUtils.isEmpty(goodsId)) {
			isJoinMerge = false;
			setTitleContent(R.drawable.back_btn, 0, mContext.getResources()
					.getString(R.string.see_nearly_joint_order));
			giveOutMergeBtn.setVisibility(View.GONE);
		} else {
			isJoinMerge = true;
			setTitleContent(R.drawable.back_btn, 0, mContext.getResources()
					.getString(R.string.join_order));
		}
		mTitleLayout.setBackgroundColor(mContext.getResources().getColor(
				R.color.new_top_title_color));
		mListView.setOnItemClickListener(this);
		getLocationData();

	}

	/* 搜索附近的订单号 */
	private void getNearlyMergeList(boolean shownow, final String lat,
			final String lng, boolean isrefresh) {
		// Loads every nearby group order. When shownow is true, the progress dialog is skipped;
		// when isrefresh is true, the page is appended instead of replacing the list. The callback
		// hides the dialog in every case, including the one getLocationData opened.
		String uid = Common.getUid(mContext);
		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", uid);
		map.put("lat", lat);
		map.put("lng", lng);
		if (!shownow) {
			showProgressDialog();
		}
		getListData(isrefresh, new CallBack<JSONObject>() {

			@Override
			public void onError(VolleyError error) {
				hideProgressDialog();
			}

			@Override
			public void onComplete(boolean success, JSONObject jo) {
				hideProgressDialog();
				if (!success) {
					return;
				}
				Log.i("lovelife", String.valueOf(jo.getString("data")));
				List<MergeOrderEntity> mergeOrderLists = JSONArray
						.parseArray(jo.getString("data"),
								MergeOrderEntity.class);
				// Old rows are dropped only on a successful fresh load, never on a load-more.
				if (!isrefresh && SeeNearlyJointOrderActivity.this.mergeOrderLists!=null && SeeNearlyJointOrderActivity.this.mergeOrderLists.size()>0) {
					SeeNearlyJointOrderActivity.this.mergeOrderLists.clear();
				}
				if (mergeOrderLists != null) {
					SeeNearlyJointOrderActivity.this.mergeOrderLists
							.addAll(mergeOrderLists);
				}

				updateListView();
			}
		}, "https://api.shop.example/index.php" + GlobalInterface.GET_NEARLY_MERGE_LIST,
				map);

	}

	/**
	 * Works like getNearlyMergeList, but filters by goodsId and also updates the give-out button
	 * from the row count.
	 */
	private void getMergeGoodsList(boolean shownow, final String lat,
			final String lng, boolean isrefresh) {
		String uid = Common.getUid(mContext);
		checkIsLogin(uid);
		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", uid);
		map.put("lat", lat);
		map.put("lng", lng);
		map.put("id", goodsId);
		if (!shownow) {
			showProgressDialog();
		}
		getListData(isrefresh, new CallBack<JSONObject>() {

			@Override
			public void onError(VolleyError error) {
				hideProgressDialog();
			}

			@Override
			public void onComplete(boolean success, JSONObject jo) {
				hideProgressDialog();
				if (!success) {
					return;
				}
				Log.i("lovelife", String.valueOf(jo.getString("data")));
				List<MergeOrderEntity> mergeOrderLists = JSONArray
						.parseArray(jo.getString("data"),
								MergeOrderEntity.class);
				if (!isrefresh && SeeNearlyJointOrderActivity.this.mergeOrderLists!=null && SeeNearlyJointOrderActivity.this.mergeOrderLists.size()>0) {
					SeeNearlyJointOrderActivity.this.mergeOrderLists.clear();
				}
				if (mergeOrderLists != null) {
					SeeNearlyJointOrderActivity.this.mergeOrderLists
							.addAll(mergeOrderLists);
				}
				// With no rows the button is shown. Otherwise it stays visible only while rows are
				// fewer than pindanTotalcount: with a total of 3, two rows keep it visible and
				// three hide it. A missing total of 0 hides it as soon as any row exists.
				if (SeeNearlyJointOrderActivity.this.mergeOrderLists.size() <= 0) {
					giveOutMergeBtn.setVisibility(View.VISIBLE);
				} else {
					if (pindanTotalcount <= SeeNearlyJointOrderActivity.this.mergeOrderLists
							.size()) {
						giveOutMergeBtn.setVisibility(View.GONE);
					} else {
						giveOutMergeBtn.setVisibility(View.VISIBLE);
					}
				}

				updateListView();
			}
		}, "https://api.shop.example/index.php" + GlobalInterface.GET_MERGE_LIST, map);

	}

	private void getLocationData() {

		// The dialog opens before the fix. Each load call here passes shownow true so it does not
		// open a second one, and the load callbacks close this one. A null fix closes it directly.
		showProgressDialog();
		if (mLocationClient == null) {
			mLocationClient = ToolUtil.getLocation(mContext,
					new BDLocationListener() {

						@Override
						public void onReceiveLocation(BDLocation location) {
							if (location == null) {
								hideProgressDialog();
								Intent intent = new Intent();
								intent.setClass(mContext,
										ChangeCityListActivity.class);
								startActivity(intent);
							} else {
								mLat = location.getLatitude();// 维度
								mLng = location.getLongitude(); // 经度
								mLocationCity = location.getCity();
								Log.e("LoveLift::", mLat + "----weidu:" + mLng);
								// The mode is chosen by goodsId, matching the same choice in
								// onRefreshStateChanged.
								if (!TextUtils.isEmpty(goodsId)) {
									getMergeGoodsList(true, String.valueOf(mLat),
											String.valueOf(mLng), false);
								} else {
									getNearlyMergeList(true,
											String.valueOf(mLat),
											String.valueOf(mLng), false);
								}
							}
							// A single fix is enough, so the client is released after the first
							// callback.
							if (mLocationClient != null) {
								mLocationClient.stop();
								mLocationClient = null;
							}

							// Saves whatever mLat/mLng hold at this point. After a null fix these
							// are the earlier values, which are 0.0 on the first attempt.
							MapInfo currentLocation = new MapInfo();
							currentLocation.setLat(String.valueOf(mLat));
							currentLocation.setLon(String.valueOf(mLng));
							Common.saveCurrentLocation(mContext,
									currentLocation);

						}
					});
		}
	}

	@Override
	protected void onDestroy() {
		if (mLocationClient != null) {
			mLocationClient.stop();
			mLocationClient = null;
		}
		mContext.unregisterReceiver(refreshBrocastReceiver);
		super.onDestroy();
	}

	/**
	 * Opens the login screen when uid is empty. The return only leaves this method, so callers
	 * must test uid themselves, as onClick does.
	 */
	private void checkIsLogin(String uid) {
		// 提示登陆
		if (TextUtils.isEmpty(uid)) {
			Intent intent = new Intent();
			intent.setClass(mContext, LoginActivity.class);
			startActivity(intent);
			return;
		}
	}

	private void updateListView() {
		if (jointAdapter != null) {
			jointAdapter.notifyDataSetChanged();
		} else {
			jointAdapter = new SeeNearlyJointOrderAdapter(mContext, mListener,
					mergeOrderLists, isJoinMerge);
			mListView.setAdapter(jointAdapter);
		}
	}

	@Override
	protected void onRefreshStateChanged(int refreshState,
			PullToRefreshBase refreshView) {
		// Both refresh paths pass shownow true, so pulling the list never opens the progress
		// dialog. Only isrefresh differs between reloading and appending.
		if (refreshState == 1) { // 下拉刷新
			if (TextUtils.isEmpty(goodsId)) {
				getNearlyMergeList(true, String.valueOf(mLat),
						String.valueOf(mLng), false);
			} else {
				getMergeGoodsList(true, String.valueOf(mLat),
						String.valueOf(mLng), false);
			}
		} else if (refreshState == 2) { // 上拉加载更多
			if (TextUtils.isEmpty(goodsId)) {
				getNearlyMergeList(true, String.valueOf(mLat),
						String.valueOf(mLng), true);
			} else {
				getMergeGoodsList(true, String.valueOf(mLat), String.valueOf(mLng),
						true);
			}
		}

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		hideKeyboard();
		int id = v.getId();
		switch (id) {
		case R.id.give_out_mergeOrder_btn:
			String uid = Common.getUid(mContext);
			checkIsLogin(uid);
			// Stops here after the login prompt, so no order is started without a user id.
			if (TextUtils.isEmpty(uid)) {
				break;
			}
			Intent intent = new Intent();
			intent.putExtra("isMerge", true);
			intent.putExtra("mergeGoodsId", goodsId);
			intent.putExtra("extend", extend);
			intent.putExtra("count", count);
			// Starting a new group order carries mergeDistanceDetail but no existing order entity,
			// unlike the row button, which sends addMergeEntity and isAddJoin.
			intent.putExtra("mergeDistanceDetail", mergeDistanceDetail);
			intent.setClass(mContext, UserAddressActivity.class);
			startActivity(intent);
			break;

		case R.id.leftlayout:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// List positions are one ahead of list indices here, so position 1 maps to entry 0. Taps
		// in join mode are ignored.
		int index = position - 1;
		if (!isJoinMerge) {
			String goodsId = mergeOrderLists.get(index).extend_id;
			Intent intent = new Intent();
			intent.putExtra("goodsId", goodsId);
			intent.putExtra("isNearlyMerge", true);
			intent.setClass(mContext, GoodsDetailActivity.class);
			mContext.startActivity(intent);
		}

	}

}
