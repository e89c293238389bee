/*
 * Shows a pull-to-refresh list of nearby shop coupons for the current coordinates, and lets the
 * user claim a coupon from a row button. Coordinates come from the location saved through Common.
 * If none is saved, a one-shot Baidu location request is made instead, and its result is saved for
 * later. Every list load goes through getShopConpusList, which either replaces or appends the
 * entries in shopConpusLists, the list that the adapter shares. A broadcast receiver registered in
 * onCreateView and unregistered in onDestroyView lets other screens trigger a reload or a change
 * of coordinates.
 */
package com.ixdelix.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.ixdelix.ChangeCityListActivity;
import com.ixdelix.LoginActivity;
import com.ixdelix.R;
import com.ixdelix.activity.SameCityConpusDetailsActivity;
import com.ixdelix.adapter.SameCityConpusAdapter;
import com.ixdelix.entity.MapInfo;
import com.ixdelix.entity.NearlyShopConpusEntity;
import com.ixdelix.global.Common;
import com.ixdelix.global.GlobalInterface;
import com.ixdelix.listener.ListViewItemListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.cynora.framework.BaseListFragment;
import com.cynora.framework.api.CallBack;
import com.cynora.framework.util.ToolUtil;
import com.cynora.framework.view.XZToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GrabConpusFragment extends BaseListFragment implements AdapterView.OnItemClickListener{
	private View mView;

	/**
	 * Broadcast actions handled by refreshBrocastReceiver: the first reloads the list, and the
	 * second reloads only the saved coordinates.
	 */
	public static final String ACTION_REFRESH_GRAB_CONPUS_LIST = "com.lovelife.intent.action.refresh.grabconpus.list";
	public static final String ACTION_REFRESH_LOCATION = "com.lovelife.intent.action.ACTION_REFRESH_LOCATION";

	private LocationClient mLocationClient;
	/**
	 * Both coordinates start as empty strings; getShopConpusList sends no request until both are
	 * set.
	 */
	private String mLat="";
	private String mLng="";

	private SameCityConpusAdapter sameCityConpusAdapter;
	private ArrayList<NearlyShopConpusEntity> shopConpusLists = new ArrayList<NearlyShopConpusEntity>();

	private ImageView goTopImageView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept across view recreation. On reuse it is detached from its old
		// parent, since a view that still has a parent cannot be added to a new container.
		if (mView != null) {
			ViewGroup parent = (ViewGroup) mView.getParent();
			if (parent != null) {
				parent.removeView(mView);
			}
		} else {
			mView = inflater.inflate(R.layout.grab_conpus, container, false);
		}
		// This runs on every onCreateView and is paired with the unregister in onDestroyView, so
		// the receiver is registered at most once at a time.
		registerRefreshBrocast();
		return mView;
	}

	@Override
	public void setupViews(View view) {
		super.setupViews(view);
		goTopImageView = (ImageView) mView.findViewById(R.id.img_overlay);
		goTopImageView.setOnClickListener(this);
		MapInfo mapInfo = Common.getCurrentLocation(mContext);
		if(null != mapInfo){
			mLat = mapInfo.getLat();
			mLng = mapInfo.getLon();
		}
		if(null == mapInfo){
			// The true flag is passed on as noProgress, because getLocationData has already shown
			// the progress dialog that the list request will later hide.
			getLocationData(true);
		}else {
			getShopConpusList(mLat, mLng, false, false);
		}
		mListView.setOnItemClickListener(this);
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView listView,
					int scrollState) {
			}

			@Override
			public void onScroll(AbsListView listView, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// The go-top button is shown once the first visible row index is above 1, and is
				// hidden near the top.
				if (firstVisibleItem > 1) {
					goTopImageView.setVisibility(View.VISIBLE);
				} else {
					goTopImageView.setVisibility(View.GONE);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.img_overlay:
			mListView.setSelection(0);
			break;
		}
	}

	private void getLocationData(final boolean isGetLocation) {
		showProgressDialog();
		// A client is created only when none is pending, so a second call while a fix is
		// outstanding only shows the dialog again.
		if (null == this.mLocationClient) {
			this.mLocationClient = ToolUtil.getLocation(mContext, new BDLocationListener() {
				@Override
				public void onReceiveLocation(BDLocation location) {
					// Without a fix, the user is sent to the city chooser and no list request is
					// made.
					if(null == location){ //无法获取有效定位数据
						hideProgressDialog();
						Intent intent = new Intent();
						intent.setClass(mContext, ChangeCityListActivity.class);
						startActivity(intent);
					}else {
						mLat = String.valueOf(location.getLatitude());
						mLng = String.valueOf(location.getLongitude());
						Log.e("LoveLift::", mLat + "----weidu:" + mLng);
						getShopConpusList("" + mLat, "" + mLng, false, isGetLocation);
					}
					// The client is stopped and cleared after the first callback, which makes each
					// request one-shot and lets a later call create a new client.
					if (mLocationClient != null) {
						mLocationClient.stop();
						mLocationClient = null;
					}
					if (null != location) {
						MapInfo mapInfo = new MapInfo();
						mapInfo.setLat(String.valueOf(mLat));
						mapInfo.setLon(String.valueOf(mLng));
						Common.saveCurrentLocation(mContext, mapInfo);
					}
				}
			});
		}
	}

	@Override
	public void onDestroy() {
		if (mLocationClient != null) {
			mLocationClient.stop();
			mLocationClient = null;
		}
		super.onDestroy();
	}


	private void getShopConpusList(String lat,String lng,final boolean isLoadMore, boolean noProgress) {

		// The request is skipped without showing a dialog when either coordinate is empty.
		if (TextUtils.isEmpty(lat) || TextUtils.isEmpty(lng)) {
			return;
		}

		Map<String, String> params = new HashMap<String, String>();
		if (!TextUtils.isEmpty(lat)){
			params.put("lat", lat);
		}
		if (!TextUtils.isEmpty(lng)) {
			params.put("lng", lng);
		}
		params.put("action", String.valueOf(0));

		String url = "https://www.shop.example/index.php" + GlobalInterface.NEARSHOP_CONPUNS_LISTS;

		if (!noProgress) {
			showProgressDialog();
		}
		// isLoadMore goes both to getListData and to the merge below. A fresh load clears the old
		// entries, while a load-more appends to them.
		getListData(isLoadMore, new CallBack<JSONObject>() {
			public void onError(VolleyError error) {
				hideProgressDialog();
			}

			// onComplete hides the dialog even when noProgress suppressed it, so it also closes
			// the dialog left open by getLocationData.
			public void onComplete(boolean success, JSONObject jsonData) {
				hideProgressDialog();
				if (!success) {
					return;
				}
				Log.e("json_data", jsonData.getString("data"));
				List<NearlyShopConpusEntity> lists = JSONObject.parseArray(jsonData.getString("data"),NearlyShopConpusEntity.class);

				if (!isLoadMore && null != shopConpusLists && shopConpusLists.size() > 0) {
					shopConpusLists.clear();
				}

				if (null != lists) {
					shopConpusLists.addAll(lists);
				}
				updateListView();
			};
		}, url, params);
	}


	private void updateListView() {
		// The adapter is created on the first result and wraps shopConpusLists itself, so later
		// loads only need a notify.
		if (null != sameCityConpusAdapter) {
			sameCityConpusAdapter.notifyDataSetChanged();
		} else {
			sameCityConpusAdapter = new SameCityConpusAdapter(mContext,false,shopConpusLists,mListener);
			mListView.setAdapter(sameCityConpusAdapter);
		}
	}


	ListViewItemListener mListener = new ListViewItemListener() {

		@Override
		public void onItemBtnLongClick(View v, int position) {

		}

		@Override
		public void onItemBtnClick(View v, int position) {
			NearlyShopConpusEntity entity = shopConpusLists.get(position);
			if (!TextUtils.isEmpty(entity.id)) {
				getConpus(entity.id);
			}
		}
	};

	private void getConpus(String conPusId){
		String uid = Common.getUid(mContext);
		// Without a user id, the login screen is opened and the claim is not sent.
		if (TextUtils.isEmpty(uid)) {
			Intent i = new Intent();
			i.setClass(mContext, LoginActivity.class);
			startActivity(i);
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		if (!TextUtils.isEmpty(uid)) {
			params.put("uid", uid);
		}
		if (!TextUtils.isEmpty(conPusId)){
			params.put("couponsid", conPusId);
		}

		String url = "https://www.shop.example/index.php" + GlobalInterface.GET_CONOUS;

		showProgressDialog();
		getData(new CallBack<JSONObject>() {
			public void onError(VolleyError error) {
				hideProgressDialog();
				new XZToast(mContext, error.errorMsg);
			}
			@Override
			public void onComplete(boolean success, JSONObject jsonData) {

				hideProgressDialog();
				if (!success) return;
				Log.i("dtr", jsonData.toJSONString());
				// After a successful claim, the list is reloaded from the start without a dialog,
				// so the rows reflect the claim.
				getShopConpusList("" + mLat, "" + mLng, false, true);
			}
		},
				url, params);
	}

	@Override
	protected void onRefreshStateChanged(int state, PullToRefreshBase refreshView) {
		// State 1 reloads from the start and state 2 loads the next page; other states are
		// ignored.
		if (state == 1) {
			getShopConpusList("" + mLat, "" + mLng, false, false);
		} else if (state == 2) {
			getShopConpusList("" + mLat, "" + mLng, true, false);
		}

	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent();
		// 封装数据
		Bundle bundle = new Bundle();
		bundle.putBoolean("isMyCoupon", false);
		// The list's header takes position 0, so a tap at position 1 maps to entry 0.
		bundle.putSerializable("shopConpus", shopConpusLists.get(position - 1)); // 位置减去列表头
		intent.putExtras(bundle);
		intent.setClass(mContext, SameCityConpusDetailsActivity.class);
		startActivity(intent);
	}


	/**
	 * 刷新界面的广播
	 */
	BroadcastReceiver refreshBrocastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (ACTION_REFRESH_GRAB_CONPUS_LIST.equals(action)) {
				getShopConpusList("" + mLat, "" + mLng, false, false);
			} else if (ACTION_REFRESH_LOCATION.equals(action)) {
				MapInfo mapInfo = Common.getCurrentLocation(mContext);
				if(null != mapInfo){
					mLat = mapInfo.getLat();
					mLng = mapInfo.getLon();
				} 
			}
		}
	};

	private void registerRefreshBrocast() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_REFRESH_GRAB_CONPUS_LIST);
		filter.addAction(ACTION_REFRESH_LOCATION);
		mContext.registerReceiver(refreshBrocastReceiver, filter);
	}

	@Override
	public void onDestroyView() {
		mContext.unregisterReceiver(refreshBrocastReceiver);
		super.onDestroyView();
	}
}
