/*
 * Shows a pull-to-refresh list of goods for the current coordinates, filtered by the category id
 * passed in the launching intent. setupViews reads the extras and takes coordinates from the saved
 * location; when none is saved, it starts a one-shot location request and loads the list from its
 * callback. The index extra picks the list mode and the title. getGoodsListData posts lat, lng and
 * cateid, and its callback replaces or extends goodsLits before updateListView refreshes the
 * adapter that shares that list. Tapping an entry opens the goods detail screen with the id, the
 * coordinates and a mode flag.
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

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.ixdelix.R;
import com.ixdelix.adapter.PromoteGoodsListAdapter;
import com.ixdelix.entity.GoodsListEntity;
import com.ixdelix.entity.LoveShopChild;
import com.ixdelix.entity.MapInfo;
import com.ixdelix.global.Common;
import com.ixdelix.global.GlobalInterface;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.cynora.framework.BaseListActivity;
import com.cynora.framework.api.CallBack;
import com.cynora.framework.util.ToolUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 免费运输商品
 * 
 */
public class FreeShippingActivity extends BaseListActivity implements AdapterView.OnItemClickListener{

	/**
	 * Coordinates kept as strings; they stay empty until a saved or fresh location arrives, and
	 * every list request sends them as they are.
	 */
	private String mLat = "";
	private String mLng = "";
	private String mLocationCity;
	/**
	 * Backing list shared with the adapter: requests clear or append to this same instance, so a
	 * notifyDataSetChanged call is enough to show new rows.
	 */
	private ArrayList<GoodsListEntity> goodsLits = new ArrayList<GoodsListEntity>();
	private	PromoteGoodsListAdapter goodsListAdapter;
	private String cateid;
	private LoveShopChild shopChilds;
	private int index;
	/**
	 * Non-null only while a location request is pending; getLocationData checks it to avoid
	 * starting a second request.
	 */
	private LocationClient mLocationClient;
	/**
	 * 0, 1 or 2, copied from the index extra in setupViews; it picks the title, is handed to the
	 * adapter and decides the flag put on the detail intent.
	 */
	private int mode = 0;
	
	public static final String ACTION_REFRESH_FREE_SHPPING_LIST = "com.lovelife.intent.action.ACTION_REFRESH_FREE_SHPPING_LIST";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.free_shipping);
	}
	
	private void registerBrocast(){
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(ACTION_REFRESH_FREE_SHPPING_LIST);
		registerReceiver(refreshBrocastReceiver, mFilter);
	}
	
	/**
	 * Reloads the list from scratch with the last known coordinates and category; isMore is false,
	 * so the old rows are cleared on success.
	 */
	BroadcastReceiver refreshBrocastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(ACTION_REFRESH_FREE_SHPPING_LIST)) {
				getGoodsListData(true,mLat,mLng,cateid, false);
			}
		}
	};

	@Override
	public void setupViews() {
		super.setupViews();
		Bundle bundle = getIntent().getExtras();
		shopChilds = (LoveShopChild) bundle.getSerializable("shopChilds");
		index = bundle.getInt("index", 0);
		cateid = bundle.getString("cateid");
		
		// A saved location skips the location request; without one, the first load happens in the
		// location callback instead. Neither path loads anything when cateid is empty.
		MapInfo info = Common.getCurrentLocation(mContext);
		if(info!=null){
			mLat = info.getLat();
			mLng = info.getLon();
		}
		if(info == null){
			getLocationData();
		} else if(!TextUtils.isEmpty(cateid)){
			getGoodsListData(true,mLat,mLng,cateid, false);
		}
		
		// mode must be set here, before updateListView below builds the adapter, because the
		// adapter is given mode once, at construction.
		if (index == 2) {
			setRightTextTitleContent(R.drawable.back_btn, getResources().getString(R.string.nearly), getResources().getString(R.string.merge_goods_title));
			mode = 2;
		} else if(index == 1) {
			mode = 1;
			setTitleContent(R.drawable.back_btn, 0, getResources().getString(R.string.special_goods_title));
		} else if(index == 0) {
			mode = 0;
			setTitleContent(R.drawable.back_btn, 0, getResources().getString(R.string.free_transpotation_title));
		}
		
		mTitleLayout.setBackgroundColor(mContext.getResources().getColor(R.color.new_top_title_color));
		updateListView();
		mListView.setOnItemClickListener(this);
	}
	
	/**
	 * Starts a single location fix. The callback stops and drops the client, loads the list when a
	 * category is set and saves the coordinates. If the fix is null, the previous mLat and mLng,
	 * possibly empty, are what gets saved.
	 */
	private void getLocationData() {
		if(mLocationClient == null) {
			showProgressDialog();
			mLocationClient = ToolUtil.getLocation(mContext, new BDLocationListener() {
				@Override
				public void onReceiveLocation(BDLocation location) {
					hideProgressDialog();
					if(location != null){
						mLat = String.valueOf(location.getLatitude());
						mLng = String.valueOf(location.getLongitude());
					}
					if (mLocationClient != null) {
						mLocationClient.stop();
						mLocationClient = null;
					}
					if (!TextUtils.isEmpty(cateid)) {
						getGoodsListData(true,mLat,mLng,cateid, false);
					}
					MapInfo info = new MapInfo();
					info.setLat(String.valueOf(mLat));
					info.setLon(String.valueOf(mLng));
					Common.saveCurrentLocation(mContext, info);
				}
			});
			
		}
	}

	@Override
	protected void onDestroy() {
		// Stops a location request that is still pending when the screen is destroyed.
		if (mLocationClient != null) {
			mLocationClient.stop();
			mLocationClient = null;
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		hideKeyboard();
		switch (v.getId()) {
		case R.id.leftlayout:
			finish();
			break;
		case R.id.rightlayout:
			// Only mode 2 sets a right-side title text, so the right area reacts only in that
			// mode.
			if(mode == 2){
				Intent intent = new Intent();
				intent.setClass(mContext, SeeNearlyJointOrderActivity.class);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * With isMore false, a progress dialog is shown and a successful result replaces goodsLits;
	 * with isMore true, the returned rows are appended without a dialog. cateid is sent only when
	 * non-empty, while lat and lng are always sent.
	 */
	private void getGoodsListData(boolean isFirstIn,String mlat,String mlng,String goodType,boolean isMore){
		if(!isMore){
			showProgressDialog();
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("lat", mlat);
		params.put("lng", mlng);
		if(!TextUtils.isEmpty(goodType)){
			params.put("cateid", goodType);
		}
		
		getListData(isMore, new CallBack<JSONObject>() {
			@Override
			public void onError(VolleyError error) {
				hideProgressDialog();
			}

			@Override
			public void onComplete(boolean isSuccess, JSONObject result) {
				 Log.e("loveLife::",result.toJSONString());
				 hideProgressDialog();
				 if(!isSuccess){
					 return;
				 }
				 // The data field is parsed as a GoodsListEntity array; an empty result still
				 // clears the old rows on a non-paging load.
				 List<GoodsListEntity> Listdata = JSONObject.parseArray(result.getString("data"), GoodsListEntity.class);
				 if(!isMore && goodsLits!= null && goodsLits.size()>0){
					 goodsLits.clear();
				 }
				 if(Listdata!=null && Listdata.size()>0){
					 goodsLits.addAll(Listdata);
				 }
				 updateListView();
			}
		}, "https://api.shop.example/index.php"+GlobalInterface.LOVE_LIFE_GOODS_LIST, params);
	}
	
	/**
	 * Creates the adapter on first use and afterwards only notifies it.
	 */
	private void updateListView(){
		if(goodsListAdapter != null){
			goodsListAdapter.notifyDataSetChanged();
		} else {
			goodsListAdapter = new PromoteGoodsListAdapter(mContext, goodsLits, mode);
			mListView.setAdapter(goodsListAdapter);
		}
	}
	
	@Override
	protected void onRefreshStateChanged(int refreshState,
			PullToRefreshBase refreshView) {
		// 1: pull to refresh, 2: load more
		switch (refreshState) {
		case 1:
			// Both states reload with the current coordinates; only load more (state 2) keeps the
			// existing rows.
			getGoodsListData(false, mLat+"", mLng+"", cateid, false);
			break;
		case 2:
			getGoodsListData(false, mLat+"", mLng+"", cateid, true);
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions are offset by one, so the row at position 1 is goodsLits entry 0.
		String goodId = goodsLits.get(position -1).id;
		Intent intent = new Intent();
		intent.putExtra("goodsId", goodId);
		intent.putExtra("mLat", mLat);
		intent.putExtra("mLng", mLng);
		// Modes 1 and 2 each add their own flag; mode 0 sends only the id and the coordinates.
		if(mode == 2){
			intent.putExtra("isNearlyMerge", true);
		}
		if(mode == 1){
			intent.putExtra("isSpecialPrice", true);
		}
		intent.setClass(mContext, GoodsDetailActivity.class);
		mContext.startActivity(intent);
	}
	
}
