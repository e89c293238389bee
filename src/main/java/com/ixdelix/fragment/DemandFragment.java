/*
 * Shows supply entries for the user's community either as a pull-to-refresh list or as markers on
 * a Baidu map, fetched through the base class's getListData. Setup reads the action argument and
 * registers a refresh receiver. Depending on mode and action, it also starts a one-shot location
 * fix whose coordinates feed the first load and are stored via Common. loadData builds the
 * request, and its callback replaces or extends the shared mList, then either refreshes the list
 * adapter or redraws the map markers. Later loads come from pull-to-refresh, the refresh broadcast
 * and map camera moves, each reusing the stored action, mode and coordinates; tapping a row or
 * marker opens SupplyDetailActivity for that entry.
 */
package com.ixdelix.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.ixdelix.R;
import com.ixdelix.SupplyDetailActivity;
import com.ixdelix.adapter.SupplyAdapter;
import com.ixdelix.entity.CommunityEntity;
import com.ixdelix.entity.MapInfo;
import com.ixdelix.entity.SupplyEntity;
import com.ixdelix.global.Common;
import com.ixdelix.global.FeatureFunction;
import com.ixdelix.global.GlobalInterface;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.cynora.framework.BaseListFragment;
import com.cynora.framework.XZImageLoader;
import com.cynora.framework.api.CallBack;
import com.cynora.framework.util.ToolUtil;
import com.cynora.framework.view.XZToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DemandFragment extends BaseListFragment implements AdapterView.OnItemClickListener{

	/**
	 * Single backing list shared by the adapter, the marker drawing and both click handlers. Loads
	 * clear and refill it in place rather than replacing it, so an existing adapter keeps seeing
	 * the same object.
	 */
	private List<SupplyEntity> mList = new ArrayList<SupplyEntity>();
	/**
	 * Broadcast action handled by mReceiver; senders may add the cateid, action and modle extras.
	 */
	public static final String ACTION_REFRESH_DEMAND = "com.lovelife.intent.action.refresh.DEMAND.action";
	
	private SupplyAdapter mAdapter;
	private XZImageLoader mImageLoader;
	private CommunityEntity communityEntity;
	/**
	 * Stays 0 when no community is stored, and loadData refuses to send any request while it is 0.
	 */
	private int mCid;
	private View mView;

	/**
	 * Category filter taken from the refresh broadcast; 0 means the cateid parameter is left out
	 * of the request.
	 */
	private int mCateid;
	

	/** 请求的action，2是周边（需要经纬度） */
	public int mAction;//action
	/** 显示模式 0是list列表，1是地图 */
	public int mModle;
	
	/** 百度地图所使用的map对象 */
	MapView mMapView = null;
	BaiduMap mBaiduMap = null;
	/** 定位得到的经纬度 */
	double mLat, mLng;
	/** 地图缩放级别 */
	private int mZoomLevel = 15;
	/** 定位客户端。 */
	LocationClient mLocationClient;

	/**
	 * Own-position icon, built once here and reused for every location fix.
	 */
	private BitmapDescriptor mCurrentMarker;
	/** 定位标注 */
	OverlayOptions mCurrentOOA = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.demand_view, container, false);
		return mView;
	}

	@Override
	public void setupViews(View view) {
		super.setupViews(view);

		Bundle bundle = getArguments();
		if (bundle != null) {
			// mAction stays 0 when there are no arguments or the key is absent.
			mAction = bundle.getInt("action");
		}
		
		mImageLoader = new XZImageLoader(mContext);
		communityEntity = Common.getCommunity(mContext);
		if(communityEntity != null && communityEntity.community != null)
			mCid = communityEntity.community.id;
		
		// Registered once per view and unregistered in onDestroyView, so the two calls stay
		// paired.
		registReceiver();
		// 去掉分割线
		mListView.setDivider(null);
		mListView.setOnItemClickListener(this);
		//百度地图
		mMapView = (MapView) mView.findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		mCurrentMarker = BitmapDescriptorFactory.fromResource(R.drawable.my_loaction_icon);
		
		// A tap finds the entry by the id stored in the marker's extra bundle. Markers with no
		// extra info, such as the own-position marker, or with id 0 are consumed without action;
		// returning true marks every tap as handled.
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {

			@Override
			public boolean onMarkerClick(Marker marker) {

				if (marker == null || marker.getExtraInfo() == null)
					return true;

				int id = marker.getExtraInfo().getInt("id");
				if (id == 0)
					return true;
				SupplyEntity dispatchingEntity = null;
				// The scan does not stop at the first hit, so if ids repeat, the last matching
				// entry is opened.
				for(int i = 0 ; i  < mList.size() ;i++){
					if(mList.get(i).id == id){
						dispatchingEntity = mList.get(i);
					}
				}
				if(dispatchingEntity != null){
					
					Intent intent = new Intent();
					intent.setClass(mContext, SupplyDetailActivity.class);
					intent.putExtra("supplyId", dispatchingEntity.id);
					intent.putExtra("type", 1);
					startActivity(intent);
				}
				return true;
			}
		});

		// 地图上的状态改变的监听接口
		mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {

			@Override
			public void onMapStatusChangeFinish(MapStatus status) {
				// After each pan or zoom, entries are reloaded around the new map center with
				// isSilent true, so list mode shows no progress dialog for these loads.
				loadData(false,mAction,mModle, status.target.latitude, status.target.longitude, true);

			}

			@Override
			public void onMapStatusChange(MapStatus arg0) {
			}

			@Override
			public void onMapStatusChangeStart(MapStatus arg0) {
			}

			@Override
			public void onMapStatusChangeStart(MapStatus arg0, int arg1) {
			}
		});
		// With mModle at 0, the first branch covers every action except 2. In both branches the
		// first load waits for the location fix rather than running here.
		if ((mModle == 0) && (mAction != 2)) {
			getLocationData(true);

			mMapView.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
		} else if (mAction == 2) {
			getLocationData(true);
		}
		
	}

	
	/** 获取百度定位信息 */
	private void getLocationData(final boolean isLocation) {
		// Only one client exists at a time. The callback stops and nulls it after the first fix,
		// so each call yields at most one fix and one load.
		if (mLocationClient == null)
			mLocationClient = ToolUtil.getLocation(mContext, new BDLocationListener() {
				@Override
				public void onReceiveLocation(BDLocation location) {

					// A null client means onDestroy already stopped it, so a fix that arrives late
					// is dropped.
					if (mLocationClient == null) {
						Log.e(TAG, "页面已经退出");
						return;
					}

					mLocationClient.stop();
					mLocationClient = null;
					mLat = location.getLatitude();
					mLng = location.getLongitude();
					LatLng latlng = new LatLng(location.getLatitude(), location.getLongitude());

					// Both modes load with the fresh fix and differ only in which view is shown; a
					// mode other than 0 or 1 loads nothing.
					if(mModle == 1){
						loadData(false,mAction,mModle, mLat, mLng, isLocation);				
						mMapView.setVisibility(View.VISIBLE);
						mListView.setVisibility(View.GONE);
					}else if(mModle == 0){
						loadData(false,mAction,mModle, mLat, mLng, isLocation);
						mMapView.setVisibility(View.GONE);
						mListView.setVisibility(View.VISIBLE);
					}
					MapInfo mapInfo = new MapInfo();
					mapInfo.setLat(String.valueOf(mLat));
					mapInfo.setLon(String.valueOf(mLng));

					Common.saveCurrentLocation(mContext, mapInfo);

					// 标注当前位置并移动地图
					if (mBaiduMap != null) {

						// Kept in mCurrentOOA so that updateShopList can put the own-position
						// marker back after it clears the map.
						mCurrentOOA = new MarkerOptions().position(latlng).icon(mCurrentMarker).zIndex(9).draggable(true);
						mBaiduMap.addOverlay(mCurrentOOA);
						MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(latlng, mZoomLevel);
						mBaiduMap.animateMapStatus(u);
					}

				}
			});

	}

	@Override
	public void onDestroy() {
		// Nulling the client here also makes a pending location callback return early through its
		// null check.
		if (mLocationClient != null) {
			mLocationClient.stop();
			mLocationClient = null;
		}
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);

	}

	@Override
	public void onResume() {
		super.onResume();
		// The MapView is given the fragment's resume, pause and destroy calls so it follows the
		// same lifecycle.
		if (mMapView != null) {
			mMapView.onResume();
		}
	}

	@Override
	public void onPause() {
		if (mMapView != null) {
			mMapView.onPause();
		}
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		// Pairs with registReceiver in setupViews; unregistering a receiver that is not registered
		// throws IllegalArgumentException.
		mContext.unregisterReceiver(mReceiver);
		if (mMapView != null) {
			mMapView.onDestroy();
		}
		super.onDestroyView();
	}

	private void registReceiver(){
		
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(ACTION_REFRESH_DEMAND);
		mContext.registerReceiver(mReceiver, mFilter);
	}
	
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			
			String action = intent.getAction();
			if(TextUtils.isEmpty(action))
				return ;
			if(action.equals(ACTION_REFRESH_DEMAND)){
				// Missing extras fall back to 0, so each broadcast fully replaces the category,
				// action and mode rather than merging with the old values.
				mCateid = intent.getIntExtra("cateid", 0);
				mAction = intent.getIntExtra("action", 0);
				mModle = intent.getIntExtra("modle", 0);
				
				if(mModle == 1){
					mMapView.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.GONE);
				}else{
					mMapView.setVisibility(View.GONE);
					mListView.setVisibility(View.VISIBLE);
				}
				// Reuses the last fix; with action 2 and no fix yet, both coordinates are 0, so
				// loadData returns without a request.
				loadData(false, mAction, mModle, mLat, mLng, false);
			}
			
		}
	};

	/**
	 * 
	 * @param isLoadMore
	 * @param action 2是周边，需要经纬度
	 * @param modle 0是list列表，1是地图
	 * @param isSilent 列表模式下为true时不显示进度框
	 */
	private void loadData(boolean isLoadMore, final int action,final int modle, final double lat, double lng, final boolean isSilent) {
		
		// A community must be chosen first: the dialog is hidden, a toast is shown, and no request
		// is sent.
		if(mCid == 0){
			hideProgressDialog();
			new XZToast(mContext, "请选择社区");
			return ;
		}
		// Nearby requests need both coordinates and return silently without them.
		if(action == 2 && (lat == 0 || lng == 0))
			return ;
		
		Map<String, String> map = new HashMap<String, String>();
		String uid = Common.getUid(mContext);
		if (!TextUtils.isEmpty(uid))
			map.put("uid", uid);
		map.put("action", String.valueOf(action));
		if (action == 2) {
			if (lat == 0 || lng == 0) {
				new XZToast(mContext, "请选择地图位置");
				return;
			}
			map.put("lat", String.valueOf(lat));
			map.put("lng", String.valueOf(lng));
		} else if (lat != 0 && lng != 0) {
			map.put("lat", String.valueOf(lat));
			map.put("lng", String.valueOf(lng));
		}
		map.put("type", "1");
		if(mCateid !=0)
			map.put("cateid", String.valueOf(mCateid));
		map.put("cid", String.valueOf(mCid));

		// The dialog is only used in list mode, matching the list-mode-only hide calls in both
		// callbacks.
		if(modle == 0 && !isSilent)
			showProgressDialog();
		
		getListData(isLoadMore, new CallBack<JSONObject>() {

			@Override
			public void onError(VolleyError e) {

				if(modle == 0)
					hideProgressDialog();
			}

			@Override
			public void onComplete(boolean bSucc, JSONObject response) {
				if(modle == 0)
					hideProgressDialog();
				if (!bSucc)
					return;
				Log.e("activity_array", response.toString());
				// The response's data field is parsed as an array of SupplyEntity.
				List<SupplyEntity> list = JSONArray.parseArray(response.getString("data"), SupplyEntity.class);
				// 非加载更多时清空旧数据
				if(!isLoadMore && mList != null && mList.size() > 0){
					mList.clear();
				}
				if (list != null && list.size() > 0)
					mList.addAll(list);
				
				if(modle == 0)
					updateListView();
				else if(modle == 1){
					updateShopList();
				}
			}
		}, "https://www.appserver.example/index.php" + GlobalInterface.MARKETLISTS, map);
	}
	
	/**
	 * The adapter is created once over mList and only notified on later loads.
	 */
	private void updateListView() {
		if(mAdapter != null){
			mAdapter.notifyDataSetChanged();
		}else{
			mAdapter = new SupplyAdapter(mContext, mList);
			mListView.setAdapter(mAdapter);
		}
	}
	
	@Override
	protected void onRefreshStateChanged(int refreshState, PullToRefreshBase refreshView) {
		// State 1 reloads from scratch and state 2 loads more; any other state is ignored.
		if (refreshState == 1) {
			
			loadData( false, mAction, mModle,mLat, mLng, false);
			
		} else if (refreshState == 2) {

			loadData( true, mAction, mModle, mLat, mLng, false);
		}
	}

	private void updateShopList() {
		
		// The map is cleared and only the own-position marker is restored before the entries are
		// redrawn.
		if(mList != null && mList.size() > 0){
			
			if(mBaiduMap != null){
				mBaiduMap.clear();
				if(mCurrentOOA != null)
					mBaiduMap.addOverlay(mCurrentOOA);
			}
			LatLngBounds.Builder builder = new LatLngBounds.Builder();
			//头像宽高
			int heightAndwidth = FeatureFunction.dip2px(mContext, 40);
			BitmapDescriptorFactory.fromResource(R.drawable.share_location_icon_check);
			// Each entry becomes a bubble of a 40dp avatar and a one-line title, which is rendered
			// to a bitmap and used as the marker icon.
			for (int i = 0; i < mList.size(); i++) {
				// 绘制头像
				LinearLayout markLayout = new LinearLayout(mContext);
				markLayout.setBackgroundResource(R.drawable.location_tips);
				markLayout.setOrientation(LinearLayout.HORIZONTAL);
				
				ImageView headerImg = new ImageView(mContext);
				LinearLayout.LayoutParams headParams = new LinearLayout.LayoutParams(heightAndwidth, heightAndwidth);
				headerImg.setLayoutParams(headParams);
				headerImg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				// Reads user.head for every entry, so each entry is expected to carry a user
				// object.
				String head = mList.get(i).user.head;
				if (!TextUtils.isEmpty(head)) {
					mImageLoader.loadImage(mContext, headerImg, head);
				}else{
					headerImg.setImageResource(R.drawable.contact_default_header);
				}
				markLayout.addView(headerImg);
				
				TextView markTv = new TextView(mContext);
				LinearLayout.LayoutParams markParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				markParams.gravity = Gravity.CENTER_VERTICAL;
				markParams.setMargins(FeatureFunction.dip2px(mContext, 5), 0, FeatureFunction.dip2px(mContext, 5), 0);
				markTv.setLayoutParams(markParams);
				markTv.setEllipsize(TextUtils.TruncateAt.END);
				markTv.setMaxLines(100);
				markTv.setSingleLine(true);
				markTv.setTextColor(getResources().getColor(android.R.color.white));
				markLayout.addView(markTv);
				
				LatLng latlng = null;
				// If lat or lng is null or not a number, Double.valueOf throws, and the entry is
				// skipped with no marker.
				try {
					latlng = new LatLng(Double.valueOf(mList.get(i).lat), Double.valueOf(mList.get(i).lng));
				} catch (Exception e) {
					continue;
				}
				
				if (mList.get(i).title != null) {
					markTv.setText(mList.get(i).title);
				}else{
					markTv.setText("未知");
				}
				
				if (mBaiduMap != null) {

					// The bubble is never attached to a window, so getBitmapFromView lays it out
					// and renders it off-screen.
					BitmapDescriptor bitmap = BitmapDescriptorFactory.fromBitmap(getBitmapFromView(markLayout));
					// 在地图上添加Marker，并显示
					OverlayOptions option = new MarkerOptions().icon(bitmap).position(latlng);
					Marker marker = (Marker) mBaiduMap.addOverlay(option);
					// An avatar that is not in memory yet arrives after the bubble was drawn, so the
					// marker's icon is drawn again then.
					if (!TextUtils.isEmpty(head)) {
						Glide.with(mContext).load(head).asBitmap().into(new SimpleTarget<Bitmap>(heightAndwidth, heightAndwidth) {
							@Override
							public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
								headerImg.setImageBitmap(resource);
								// the fade that the loader starts would leave it unseen in the drawn bubble
								headerImg.clearAnimation();
								marker.setIcon(BitmapDescriptorFactory.fromBitmap(getBitmapFromView(markLayout)));
							}
						});
					}

					Bundle bundle = new Bundle();
					// This id is what the marker click listener looks up in mList.
					bundle.putInt("id", mList.get(i).id);
					marker.setExtraInfo(bundle);
					
					builder.include(latlng);

					bitmap.recycle();
				}
				
			}
		}else{
			// An empty result shows a toast and leaves only the own-position marker on the map.
			new XZToast(mContext, "暂时还没有商家");
			if(mBaiduMap != null){
				mBaiduMap.clear();
				if(mCurrentOOA != null)
					mBaiduMap.addOverlay(mCurrentOOA);
			}
		}
	}

	/**
	 * Measures the view with UNSPECIFIED specs so it takes its natural size, lays it out at the
	 * origin and returns its drawing cache. The cache is destroyed first so a redraw after the
	 * avatar loads does not return the stale bitmap.
	 */
	public static Bitmap getBitmapFromView(View view) {
		view.destroyDrawingCache();
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		view.setDrawingCacheEnabled(true);
		Bitmap bitmap = view.getDrawingCache(true);
		return bitmap;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Row positions are offset by one, so position 1 maps to mList index 0; position 0 and
			// positions past the list's end are ignored.
			int selection = position - 1;
			if (selection >= 0 && selection < mList.size()) {
				Intent intent = new Intent();
				intent.putExtra("type", 1);
				intent.putExtra("supplyId", mList.get(selection).id);
				intent.setClass(mContext, SupplyDetailActivity.class);
				startActivity(intent);
			}
	}
}
