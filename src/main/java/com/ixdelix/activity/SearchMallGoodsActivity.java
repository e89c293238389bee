/*
 * Shows the goods that match a keyword search passed in by the launching Intent, as a
 * pull-to-refresh list. setupViews reads the search parameters and then either uses the cached
 * location or waits for one fix from the location client. Both paths end in getNearlyShopData,
 * which posts the query and fills nearlyOpenShopLit. The adapter holds that same list object, so
 * updateListView only has to notify it after the list changes in place. Pull-down reloads from
 * scratch, and pull-up appends the next page.
 */
package com.ixdelix.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.ixdelix.ChangeCityListActivity;
import com.ixdelix.R;
import com.ixdelix.adapter.ManagerGoodsListAdapter;
import com.ixdelix.entity.GoodsDetailEntity;
import com.ixdelix.entity.MapInfo;
import com.ixdelix.global.Common;
import com.ixdelix.global.GlobalInterface;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.cynora.framework.BaseListActivity;
import com.cynora.framework.api.CallBack;
import com.cynora.framework.util.ToolUtil;
import com.cynora.framework.view.XZToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchMallGoodsActivity extends BaseListActivity implements
		AdapterView.OnItemClickListener {

	/**
	 * Backing list for the adapter. It is created once in setupViews and afterwards is only
	 * cleared or appended to, because the adapter keeps this exact reference.
	 */
	private ArrayList<GoodsDetailEntity> nearlyOpenShopLit;

	private ImageView goTopImageView;

	/**
	 * Kept as strings so they can go straight into the request map. While they are empty, the
	 * request is sent without coordinates.
	 */
	private String mLat = "";
	private String mLng = "";
	/**
	 * Search scope read from the "type" extra. A value of 3 also sends mComid with the query.
	 */
	private int mShopType;
	private String mGoodsName;

	private LocationClient mLocationClient;

	private ManagerGoodsListAdapter mAdapter;
	private int mComid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_mall_goods);
	}

	@Override
	public void setupViews() {
		super.setupViews();
		setTitleContent(R.drawable.back_btn, 0, "搜索商品结果");
		mTitleLayout.setBackgroundColor(Color.parseColor("#1FA66B"));

		// Missing extras give 0 for the ints and null for the name. A null or empty name later
		// stops the request with a toast instead of searching.
		mShopType = getIntent().getIntExtra("type", 0);
		mGoodsName = getIntent().getStringExtra("goodsname");
		mComid = getIntent().getIntExtra("comid", 0);

		goTopImageView = (ImageView) findViewById(R.id.img_overlay);
		goTopImageView.setOnClickListener(this);

		mListView.setOnItemClickListener(this);
		nearlyOpenShopLit = new ArrayList<GoodsDetailEntity>();
		MapInfo info = Common.getCurrentLocation(mContext);

		if (info != null) {
			mLat = info.getLat();
			mLng = info.getLon();
		}

		// With a cached position the search starts at once; otherwise it starts from the location
		// callback, which also saves the new fix for later use.
		if (info != null) {
			getNearlyShopData("" + mLat, "" + mLng, false);
		} else {
			getLocationData();
		}

	}

	private void getLocationData() {
		// Prevents a second client from starting while one request is still pending.
		if (mLocationClient == null) {
			mLocationClient = ToolUtil.getLocation(mContext,
					new BDLocationListener() {

						@Override
						public void onReceiveLocation(BDLocation location) {
							// With no fix the user is sent to pick a city, and no search is made
							// from here.
							if (location == null) {
								Intent intent = new Intent();
								intent.setClass(mContext,
										ChangeCityListActivity.class);
								startActivity(intent);
							} else {
								mLat = String.valueOf(location.getLatitude());// 维度
								mLng = String.valueOf(location.getLongitude()); // 经度
								Log.e("LoveLift::", mLat + "----weidu:" + mLng);
								getNearlyShopData("" + mLat, "" + mLng, false);
							}
							// Only one fix is needed, so the client is stopped and dropped after
							// the first callback. onDestroy covers the case where no callback ever
							// came.
							if (mLocationClient != null) {
								mLocationClient.stop();
								mLocationClient = null;
							}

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
		super.onDestroy();
	}

	/**
	 * When isShowBottom is false, the results replace the list; when it is true, they are
	 * appended. For example, 10 rows plus a pull-up that returns 10 gives 20 rows, while a
	 * pull-down that returns 10 leaves 10.
	 */
	private void getNearlyShopData(String lat, String lng,
			boolean isShowBottom) {
		String uid = Common.getUid(mContext);
		if (TextUtils.isEmpty(uid)) {
			new XZToast(mContext, "用户不存在");
			return;
		}
		if (TextUtils.isEmpty(mGoodsName)) {
			new XZToast(mContext, "搜索内容不存在");
			return;
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", uid);
		map.put("keyword", mGoodsName);
		map.put("type", String.valueOf(mShopType));
		if (mShopType == 3) {
			map.put("comid", String.valueOf(mComid));
		}
		map.put("searchtype", "1");
		// "4.9E-324" is how Double.MIN_VALUE prints, so a coordinate string containing it counts
		// as no position, and lat/lng are left out of the request.
		if (!TextUtils.isEmpty(lat) && !TextUtils.isEmpty(lng)
				&& !lat.contains("4.9E-324") && !lng.contains("4.9E-324")) {
			map.put("lat", lat);
			map.put("lng", lng);
		}

		showProgressDialog();
		getListData(isShowBottom, new CallBack<JSONObject>() {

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
				// The "data" field is parsed as a JSON array of entities. A null result adds
				// nothing, but the view is still refreshed.
				List<GoodsDetailEntity> nearlyOpenShopLits = JSONObject
						.parseArray(jo.getString("data"),
								GoodsDetailEntity.class);
				// The list is cleared only after a successful response, so a failed reload keeps
				// the old rows on screen.
				if (!isShowBottom && nearlyOpenShopLit != null
						&& nearlyOpenShopLit.size() > 0) {
					nearlyOpenShopLit.clear();
				}
				if (nearlyOpenShopLits != null && nearlyOpenShopLits.size() > 0) {
					nearlyOpenShopLit.addAll(nearlyOpenShopLits);
				}

				updateListView();
			}
		}, "https://api.shop.example/index.php"
				+ GlobalInterface.SHOPSEARCH,map );

	}

	/**
	 * Creates the adapter on the first result, bound to the shared list. Later calls only notify
	 * it.
	 */
	private void updateListView() {
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		} else {
			mAdapter = new ManagerGoodsListAdapter(mContext,
					nearlyOpenShopLit, 1, null);
			mListView.setAdapter(mAdapter);
		}
	}

	/**
	 * State 1 is pull-down and reloads; state 2 is pull-up and appends. Other states are ignored.
	 */
	@Override
	protected void onRefreshStateChanged(int refreshState,
			PullToRefreshBase refreshView) {
		if (refreshState == 1) { // 下拉刷新
			getNearlyShopData("" + mLat, "" + mLng, false);
		} else if (refreshState == 2) { // 上拉加载更多
			getNearlyShopData("" + mLat, "" + mLng, true);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// List positions are one ahead of list indices here, so position 1 maps to entry 0.
		String goodsId = nearlyOpenShopLit.get(position - 1).id;
		Intent intent = new Intent();
		intent.putExtra("goodsId", goodsId);
		intent.setClass(mContext, GoodsDetailActivity.class);
		mContext.startActivity(intent);

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		switch (id) {
		case R.id.img_overlay:
			// The overlay image scrolls the list back to its first row.
			mListView.setSelection(0);
			break;

		case R.id.leftlayout:
			finish();
			break;

		default:
			break;
		}
	}

}
