/*
 * Searches goods by a keyword passed in the fragment arguments and lists the results with
 * pull-to-refresh paging. onCreate reads the search type and keyword. setupViews then uses the
 * location saved in Common, or, if none is saved, starts one location request whose callback
 * stores the coordinates and runs the first search. getNearlyShopData checks its preconditions,
 * builds the request parameters and hands them to getListData. The reply is written into
 * nearlyOpenShopLit, which the adapter displays. Refresh state 1 reloads the first page, state 2
 * loads more, and item clicks open the goods detail screen or the login screen.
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
import com.ixdelix.activity.GoodsDetailActivity;
import com.ixdelix.adapter.ManagerGoodsListAdapter;
import com.ixdelix.entity.CommunityEntity;
import com.ixdelix.entity.CommunityItem;
import com.ixdelix.entity.GoodsDetailEntity;
import com.ixdelix.entity.MapInfo;
import com.ixdelix.global.Common;
import com.ixdelix.global.GlobalInterface;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.cynora.framework.BaseListFragment;
import com.cynora.framework.api.CallBack;
import com.cynora.framework.util.ToolUtil;
import com.cynora.framework.view.XZToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchGoodsFragment extends BaseListFragment implements
		AdapterView.OnItemClickListener {

	private View mView;
	private ManagerGoodsListAdapter mAdapter;

	private String mLat = "", mLng = "";
	private LocationClient mLocationClient;
	private int mSearchType;

	private String mGoodsName;

	private ArrayList<GoodsDetailEntity> nearlyOpenShopLit;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Reuses the view inflated earlier, first detaching it from its old parent. Returning a
		// view that still has a parent would throw when the new container adds it.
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

		// Both keys are optional. With no arguments, mSearchType stays 0 and mGoodsName stays
		// null, and the null name makes getNearlyShopData stop with a toast.
		if (getArguments() != null) {
			mSearchType = getArguments().getInt("searchtype");
			mGoodsName = getArguments().getString("goodsname");
		}
	}

	@Override
	public void setupViews(View view) {
		super.setupViews(view);

		// Created before the first search is started below, because the request callback adds into
		// this list.
		nearlyOpenShopLit = new ArrayList<GoodsDetailEntity>();
		mListView.setOnItemClickListener(this);

		// A saved location skips the location service. Its lat and lng are kept in the fields so
		// that refreshes reuse them.
		MapInfo info = Common.getCurrentLocation(mContext);
		if (info != null) {
			mLat = info.getLat();
			mLng = info.getLon();
		}

		if (info == null) {
			getLocationData();
		} else {
			getNearlyShopData(mLat + "", mLng + "", false, mSearchType);
		}
	}

	private void getLocationData() {
		// Only one location request runs at a time; a call while one is pending does nothing.
		if (mLocationClient == null) {
			mLocationClient = ToolUtil.getLocation(mContext,
					new BDLocationListener() {
						@Override
						public void onReceiveLocation(BDLocation location) {
							// With no location fix, the user is sent to pick a city and no search
							// runs from here.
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
										mSearchType);
							}
							// Stopped and cleared after the first result, so a later
							// getLocationData call can start a new request.
							if (mLocationClient != null) {
								mLocationClient.stop();
								mLocationClient = null;
							}

							// Saved even when location was null. In that case mLat and mLng keep
							// their earlier values, which are empty strings if nothing was loaded
							// before.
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
		// Stops a location request that has not reported back yet.
		if (mLocationClient != null) {
			mLocationClient.stop();
			mLocationClient = null;
		}
		super.onDestroy();
	}

	/**
	 * The parameters mLat and mLng shadow the fields of the same name, so the request uses the
	 * values passed in.
	 */
	private void getNearlyShopData(String mLat, String mLng,
			boolean isMoreData, int type) {
		String uid = Common.getUid(mContext);
		// Each failed precondition shows a toast and returns before the progress dialog opens, so
		// no request is sent.
		if (TextUtils.isEmpty(uid)) {
			new XZToast(mContext, "\u7528\u6237\u4e0d\u5b58\u5728");
			return;
		}

		if (TextUtils.isEmpty(mGoodsName)) {
			new XZToast(mContext, "\u641c\u7d22\u5185\u5bb9\u4e0d\u5b58\u5728");
			return;
		}

		int comId = 0;
		// Type 3 also needs a saved community with a nonzero id, which is sent as comid. Other
		// types send comid 0.
		if (type == 3) {
			CommunityEntity mCommunityEntity = Common.getCommunity(mContext);
			if (mCommunityEntity == null) {
				new XZToast(mContext, "\u793e\u533a\u4e0d\u5b58\u5728");
				return;
			} else {
				CommunityItem comity = mCommunityEntity.community;
				if (comity == null || comity.id == 0) {
					new XZToast(mContext, "\u793e\u533a\u4e0d\u5b58\u5728");
					return;
				} else {
					comId = comity.id;
				}
			}
		}
		String url = "https://www.appserver.example/index.php" + GlobalInterface.SHOPSEARCH;

		Map<String, String> vars = new HashMap<String, String>();
		vars.put("uid", uid);
		vars.put("keyword", mGoodsName);
		vars.put("type", String.valueOf(type));
		// The server's searchtype is always 1 here; the fragment's own search type travels in
		// type.
		vars.put("searchtype", "1");
		// Coordinates are sent only when both are nonempty and neither contains 4.9E-324, the way
		// Java prints Double.MIN_VALUE. Otherwise the request goes without lat and lng.
		if (!TextUtils.isEmpty(mLat) && !TextUtils.isEmpty(mLng)
				&& !mLat.contains("4.9E-324") && !mLng.contains("4.9E-324")) {
			vars.put("lat", mLat);
			vars.put("lng", mLng);
		}
		vars.put("comid", String.valueOf(comId));
		showProgressDialog();
		// The dialog opened just above is hidden on both the error path and the completion path.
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
				// The data field is parsed as a JSON array of GoodsDetailEntity.
				List<GoodsDetailEntity> list = JSONObject.parseArray(
						t.getString("data"), GoodsDetailEntity.class);

				// A first-page load clears old results before adding, while a load-more appends.
				// For example, a state-2 refresh with 10 items shown and 10 returned leaves 20.
				if (!isMoreData && nearlyOpenShopLit != null
						&& nearlyOpenShopLit.size() > 0) {
					nearlyOpenShopLit.clear();
				}

				if (list != null && list.size() > 0) {
					nearlyOpenShopLit.addAll(list);
				}
				// Runs even for an empty reply, so a cleared list is redrawn.
				updateListView();
			}

		}, url, vars);
	}

	private void initView() {
		mListView.setOnItemClickListener(this);
	}

	/**
	 * The adapter is built once around nearlyOpenShopLit, and later calls only notify it. This
	 * works because the list is changed in place and never replaced.
	 */
	private void updateListView() {
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		} else {
			mAdapter = new ManagerGoodsListAdapter(mContext, nearlyOpenShopLit,
					1, null);
			mListView.setAdapter(mAdapter);
		}
	}

	// 1 reloads the first page, 2 loads more
	@Override
	protected void onRefreshStateChanged(int refreshState,
			PullToRefreshBase refreshView) {
		if (refreshState == 1) {
			getNearlyShopData(mLat + "", mLng + "", false, mSearchType);
		} else if (refreshState == 2) {
			getNearlyShopData(mLat + "", mLng + "", true, mSearchType);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int posi,
			long arg3) {
		// Row indices run one ahead of list indices here. Row 0 has no entry and is ignored, and
		// row 3 opens the item at index 2.
		int position = posi - 1;
		if (position < 0)
			return;

		// Without a saved uid, the user is sent to login instead of the detail screen.
		if (TextUtils.isEmpty(Common.getUid(mContext))) {
			Intent intent = new Intent();
			intent.setClass(mContext, LoginActivity.class);
			startActivity(intent);
			return;
		}

		String goodsId = nearlyOpenShopLit.get(position).id;

		Intent intent = new Intent();
		intent.putExtra("goodsId", goodsId);
		intent.setClass(mContext, GoodsDetailActivity.class);
		mContext.startActivity(intent);
	}

}
