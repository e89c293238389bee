/*
 * Shows the shops that match a keyword passed in the fragment arguments, scoped by a search type
 * and, when known, by the user's coordinates. Setup uses the stored location if there is one;
 * otherwise it asks the Baidu location client for a fix, saves it, and only then runs the search.
 * getNearlyShopData checks the user, keyword and community, builds the request parameters and
 * hands them to the base class's getListData. Its callback fills one shared list, and
 * updateListView shows it through one adapter. Pull-to-refresh replaces the results, load-more
 * appends to them, and a tap opens a login, not-open or shop-detail screen.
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
import com.ixdelix.NearShopDetailActivity;
import com.ixdelix.NotOpenShopActivity;
import com.ixdelix.R;
import com.ixdelix.adapter.NearyShopAdapter;
import com.ixdelix.entity.CommunityEntity;
import com.ixdelix.entity.CommunityItem;
import com.ixdelix.entity.MapInfo;
import com.ixdelix.entity.NearlyOpenShopEntity;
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

public class SearchSellerFragment extends BaseListFragment implements
		AdapterView.OnItemClickListener {
	/**
	 * Kept across onCreateView calls, so an inflated view is detached from its old parent and
	 * reused rather than inflated again.
	 */
	private View mView;
	private NearyShopAdapter mAdapter;
	private ArrayList<NearlyOpenShopEntity> nearlyOpenShopLit;
	private LocationClient mLocationClient;
	/**
	 * Both stay empty strings until a stored or fresh fix arrives; empty values make the request
	 * leave out the lat/lng parameters.
	 */
	private String mLat = "";
	private String mLng = "";
	/**
	 * Read from the "searhtype" argument and sent as "type"; 3 means search within the current
	 * community.
	 */
	private int mSearchType;
	private String mGoodsName;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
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
		if (getArguments() != null) {
			// getInt gives 0 when the key is absent, so the search then runs with type 0.
			mSearchType = getArguments().getInt("searhtype");
			mGoodsName = getArguments().getString("goodsname");
		}
	}

	private void initView() {

	}

	@Override
	public void setupViews(View rootView) {
		super.setupViews(rootView);
		nearlyOpenShopLit = new ArrayList<NearlyOpenShopEntity>();
		mListView.setOnItemClickListener(this);
		MapInfo info = Common.getCurrentLocation(mContext);
		// A stored location skips the location request and searches at once.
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
		// The null check stops a second client from starting while one is still waiting for a fix.
		if (mLocationClient == null) {
			mLocationClient = ToolUtil.getLocation(mContext,
					new BDLocationListener() {
						@Override
						public void onReceiveLocation(BDLocation location) {
							// Without a fix the user is sent to pick a city and no search runs.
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
							// Stopped after the first callback, so only one fix is taken per
							// request, and nulling lets a later call create a new client.
							if (mLocationClient != null) {
								mLocationClient.stop();
								mLocationClient = null;
							}
							// This runs in both branches, so the saved MapInfo holds whatever mLat
							// and mLng are at this point.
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
		// Stopping here keeps the location client from calling back into a destroyed fragment.
		if (mLocationClient != null) {
			mLocationClient.stop();
			mLocationClient = null;
		}
		super.onDestroy();
	}

	private void getNearlyShopData(String lat, String lng, boolean isLoadMore,
			int searchType) {
		String userId = Common.getUid(mContext);
		// Each guard shows a toast and returns before any request or progress dialog.
		if (TextUtils.isEmpty(userId)) {
			new XZToast(mContext, "用户不存在");
			return;
		}
		if (TextUtils.isEmpty(mGoodsName)) {
			new XZToast(mContext, "搜索内容不存在");
			return;
		}
		// For any type but 3 "comid" is sent as "0"; for type 3 it is the current community's id,
		// which must be non-zero.
		int communityId = 0;
		if (searchType == 3) {
			CommunityEntity communityEntity = Common.getCurrentCommunity(mContext);
			if (communityEntity == null) {
				new XZToast(mContext, "社区不存在");
				return;
			}
			CommunityItem community = communityEntity.community;
			if (community == null || community.id == 0) {
				new XZToast(mContext, "社区不存在");
				return;
			}
			communityId = community.id;
		}

		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("uid", userId);
		paramsMap.put("keyword", mGoodsName);
		paramsMap.put("type", String.valueOf(searchType));

		// Always "2" here; the caller's search type goes in "type" instead.
		paramsMap.put("searchtype", "2");
		// skip coordinates that are unset or hold the "no fix" value Double.MIN_VALUE
		if (!TextUtils.isEmpty(lat) && !TextUtils.isEmpty(lng)
				&& !lat.contains("4.9E-324") && !lng.contains("4.9E-324")) {
			paramsMap.put("lat", lat);
			paramsMap.put("lng", lng);
		}

		paramsMap.put("comid", String.valueOf(communityId));// 社区ID

		showProgressDialog();
		getListData(isLoadMore, new CallBack<JSONObject>() {
			@Override
			public void onError(VolleyError error) {
				// The dialog is hidden on both error and completion, so it cannot stay open after
				// a failed request.
				hideProgressDialog();
			}

			@Override
			public void onComplete(boolean success, JSONObject result) {
				hideProgressDialog();
				if (!success) {
					return;
				}
				String data = result.getString("data");

				List<NearlyOpenShopEntity> tempList = JSONObject.parseArray(
						data, NearlyOpenShopEntity.class);
				// A refresh clears old rows first and a load-more keeps them: with 10 rows shown
				// and 10 returned, load-more gives 20 and refresh gives 10. A refresh that returns
				// nothing leaves the list empty.
				if (!isLoadMore && nearlyOpenShopLit != null
						&& nearlyOpenShopLit.size() > 0) {
					nearlyOpenShopLit.clear();
				}
				if (tempList != null && tempList.size() > 0) {
					nearlyOpenShopLit.addAll(tempList);
				}
				updateListView();
			}
		}, "https://www.market.example/index.php" + GlobalInterface.SHOPSEARCH, paramsMap);

	}

	private void updateListView() {
		// The adapter holds this same list object, which is only changed in place, so a notify is
		// enough after the first bind.
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		} else {
			mAdapter = new NearyShopAdapter(mContext, nearlyOpenShopLit);
			mListView.setAdapter(mAdapter);
		}
	}

	@Override
	protected void onRefreshStateChanged(int refreshState, PullToRefreshBase base) {
		// 1: pull down to refresh, 2: pull up to load more
		if (refreshState == 1) {
			getNearlyShopData(mLat + "", mLng + "", false, mSearchType);
		} else if (refreshState == 2) {
			getNearlyShopData(mLat + "", mLng + "", true, mSearchType);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// the list has a header row at position 0
		position = position - 1;
		if (position < 0) {
			return;
		}
		String userId = Common.getUid(mContext);
		// Without a logged-in user a tap opens the login screen instead of a shop.
		if (TextUtils.isEmpty(userId)) {
			Intent intent = new Intent();
			intent.setClass(mContext, LoginActivity.class);
			startActivity(intent);
		} else {
			NearlyOpenShopEntity entity = nearlyOpenShopLit.get(position);
			Intent intent = new Intent();
			// A shop whose uid is empty or "0" opens the not-open screen; any other shop opens the
			// detail screen, and both get the shop's id.
			if (TextUtils.isEmpty(entity.uid) || entity.uid.equals("0")) {
				intent.setClass(mContext, NotOpenShopActivity.class);
				intent.putExtra("id", entity.id);
				startActivity(intent);
			} else {
				intent.putExtra("id", entity.id);
				intent.setClass(mContext, NearShopDetailActivity.class);
				startActivity(intent);
			}

		}
	}

}
