/*
 * Fetches a list of nearby shops from the server and shows them with pull-to-refresh paging.
 * setupViews takes the location saved in Common, or, if none is saved, asks the location service
 * once. Either path runs the first fetch with an empty category and action 0. Replies are parsed
 * into nearlyOpenShopLit, which the adapter displays; refresh state 1 reloads that list and state
 * 2 appends to it. Clicking a shop opens its detail screen, or the login screen when no uid is
 * saved.
 */
package com.ixdelix.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.ixdelix.ChangeCityListActivity;
import com.ixdelix.LoginActivity;
import com.ixdelix.R;
import com.ixdelix.activity.NearlyShopDetailActivity;
import com.ixdelix.adapter.SearhMallShopAdapter;
import com.ixdelix.entity.MapInfo;
import com.ixdelix.entity.NearlyOpenShopEntity;
import com.ixdelix.entity.NearlyShopEntity;
import com.ixdelix.global.Common;
import com.ixdelix.global.GlobalInterface;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.cynora.framework.BaseListFragment;
import com.cynora.framework.api.CallBack;
import com.cynora.framework.util.ToolUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchMallShopFragment extends BaseListFragment implements
		AdapterView.OnItemClickListener {

	private View mView;
	private SearhMallShopAdapter mAdapter;
	private String mLat = "", mLng = "";
	private LocationClient mLocationClient;
	private ArrayList<NearlyShopEntity> nearlyShopLit;
	private ArrayList<NearlyOpenShopEntity> nearlyOpenShopLit;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A view that already exists is detached from its previous parent and returned, since a
		// view cannot be added to a second container while still attached.
		if (mView != null) {
			ViewGroup parent = (ViewGroup) mView.getParent();
			if (parent != null) {
				parent.removeView(mView);
			}
		} else {
			mView = inflater.inflate(R.layout.neary_shop_list, container,
					false);
		}
		return mView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void setupViews(View view) {
		super.setupViews(view);

		nearlyShopLit = new ArrayList<NearlyShopEntity>();
		nearlyOpenShopLit = new ArrayList<NearlyOpenShopEntity>();

		// A saved location is used right away. Otherwise the first fetch waits for the location
		// callback.
		MapInfo info = Common.getCurrentLocation(mContext);
		if (info != null) {
			mLat = info.getLat();
			mLng = info.getLon();
		}

		if (info == null) {
			getLocationData();
		} else {
			getNearlyShopData(mLat + "", mLng + "", false, "", 0);
		}
	}

	private void getLocationData() {
		// Guards against starting a second location request while one is still pending.
		if (mLocationClient == null) {
			mLocationClient = ToolUtil.getLocation(mContext,
					new BDLocationListener() {
						@Override
						public void onReceiveLocation(BDLocation location) {
							// A null fix sends the user to choose a city, and no fetch is made.
							if (location == null) {
								Intent intent = new Intent();
								intent.setClass(mContext,
										ChangeCityListActivity.class);
								startActivity(intent);
							} else {
								mLat = String.valueOf(location.getLatitude());
								mLng = String.valueOf(location.getLongitude());
								Log.e("LoveLift::", mLat + "----weidu:" + mLng);
								getNearlyShopData(mLat + "", mLng + "", false,
										"", 0);
							}
							// Clearing the client lets a later getLocationData call request a
							// fresh location.
							if (mLocationClient != null) {
								mLocationClient.stop();
								mLocationClient = null;
							}

							// Stored even after a null fix, in which case the fields still hold
							// their previous values, which are empty strings on a first run.
							MapInfo info = new MapInfo();
							info.setLat(String.valueOf(mLat));
							info.setLon(String.valueOf(mLng));
							Common.saveCurrentLocation(mContext, info);
						}
					});
		}
	}

	@Override
	public void onDestroy() {
		// Stops any location request that has not yet delivered a result.
		if (mLocationClient != null) {
			mLocationClient.stop();
			mLocationClient = null;
		}
		super.onDestroy();
	}

	/**
	 * Nothing is required here. lat, lng and cateid are each added only when nonempty, and action
	 * is always sent. Every caller passes an empty cateid and action 0, so only the location
	 * varies between requests.
	 */
	private void getNearlyShopData(String mLat, String mLng,
			boolean isMoreData, String cateid, int action) {
		showProgressDialog();
		String url = "https://www.appserver.example/index.php" + GlobalInterface.NEARLY_SHOP_LIST;

		Map<String, String> vars = new HashMap<String, String>();
		if (!TextUtils.isEmpty(mLat)) {
			vars.put("lat", mLat);
		}
		if (!TextUtils.isEmpty(mLng)) {
			vars.put("lng", mLng);
		}
		if (!TextUtils.isEmpty(cateid)) {
			vars.put("cateid", cateid);
		}
		vars.put("action", String.valueOf(action));
		getListData(isMoreData, new CallBack<JSONObject>() {

			@Override
			public void onError(VolleyError e) {
				hideProgressDialog();
			}

			@Override
			public void onComplete(boolean isOk, JSONObject t) {
				hideProgressDialog();
				if (!isOk) {
					return;
				}
				List<NearlyOpenShopEntity> list = JSONObject.parseArray(
						t.getString("data"), NearlyOpenShopEntity.class);

				// A first-page load clears the list and redraws it at once, so old rows disappear
				// even when the reply carries no data.
				if (!isMoreData && nearlyOpenShopLit != null
						&& nearlyOpenShopLit.size() > 0) {
					nearlyOpenShopLit.clear();
					updateListView();
				}

				// A null parse result leaves the list as it is. A non-null result, even an empty
				// one, is appended and redrawn. The item click listener is attached here, once
				// data arrives.
				if (list != null) {
					nearlyOpenShopLit.addAll(list);
					initView();
					updateListView();
				}
			}

		}, url, vars);
	}

	private void initView() {
		mListView.setOnItemClickListener(this);
	}

	/**
	 * Creates the adapter on first use over nearlyOpenShopLit and afterwards only notifies it.
	 * This relies on the list being mutated in place.
	 */
	private void updateListView() {
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		} else {
			mAdapter = new SearhMallShopAdapter(mContext, nearlyOpenShopLit,
					this);
			mListView.setAdapter(mAdapter);
		}
	}

	// 1 reloads the first page, 2 loads more
	@Override
	protected void onRefreshStateChanged(int refreshState,
			PullToRefreshBase refreshView) {
		if (refreshState == 1) {
			getNearlyShopData(mLat + "", mLng + "", false, "", 0);
		} else if (refreshState == 2) {
			getNearlyShopData(mLat + "", mLng + "", true, "", 0);
		}
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Shop details need a saved uid; without one, the login screen opens instead.
		if (TextUtils.isEmpty(Common.getUid(mContext))) {
			Intent intent = new Intent();
			intent.setClass(mContext, LoginActivity.class);
			startActivity(intent);
			return;
		}

		// The row position is used directly as the index into nearlyOpenShopLit.
		NearlyOpenShopEntity shopItem = nearlyOpenShopLit.get(position);
		Intent intent = new Intent();
		intent.putExtra("id", shopItem.id);
		intent.setClass(mContext, NearlyShopDetailActivity.class);
		startActivity(intent);
	}

}
