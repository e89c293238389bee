/*
 * Shows a map for picking an address and returns the choice to the caller as a MapInfo extra named
 * "mapInfo" with RESULT_OK. The map is centred on a device fix, or on lat/lng passed in the intent
 * when "show" is set. Every time a map move finishes, the centre is reverse geocoded; the result
 * fills the current-address row and a list of nearby points, handed to the UI through mHandler.
 * The user can pick that current address, a nearby point, or a keyword search result from
 * SearchLocationDialog, and each choice replaces the shared mMapInfo. The isCanUpdateScrollView
 * flag skips one reverse geocode after a programmatic move, so the chosen point is not replaced by
 * a lookup of the new centre. In merge mode a radius circle is drawn, and the chosen point must
 * pass a server check before the result is returned.
 */
package com.ixdelix;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.ixdelix.entity.GoodsMergeDistanceEntity;
import com.ixdelix.entity.MapInfo;
import com.ixdelix.entity.MergeOrderEntity;
import com.ixdelix.global.Common;
import com.ixdelix.global.GlobalInterface;
import com.umeng.socialize.utils.Log;
import com.cynora.framework.api.CallBack;
import com.cynora.framework.util.ToolUtil;
import com.cynora.framework.view.XZToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registers itself with the GeoCoder in setupViews, so reverse geocode results arrive in
 * onGetReverseGeoCodeResult.
 */
public class LocationActivity extends IndexActivity implements OnGetGeoCoderResultListener {

	/**
	 * Set while a device fix is pending; the location callback and onDestroy both stop it and null
	 * it, and a null value tells the callback the fix was already handled or the page is gone.
	 */
	LocationClient mLocationClient;// 定位相关
	BitmapDescriptor mCurrentMarker;
	Marker centerMarker;
	MarkerOptions centerMarkerOption;
	/**
	 * Options for the device-position marker, added to the map only on the first fix.
	 */
	OverlayOptions mCurrentOOA = null;
	MapView mMapView = null;
	BaiduMap mBaiduMap = null;

	// 搜索相关
	private MapInfo mMapInfo = null;
	GeoCoder mSearch = null; // 搜索模块，也可去掉地图模块独立使用

	/**
	 * Coordinates the map is focused on; zero means none yet, and they are overwritten by intent
	 * extras, device fixes and every user selection.
	 */
	private double mLng = 0;
	private double mLat = 0;
	boolean mIsShow = false;
	/**
	 * Merge mode zooms to 15, which shows a wider area than the normal level of 17.
	 */
	private int mergeZoomLevel = 15;
	private int normalZoomLevel = 17;

	/**
	 * Initial value only; getLocation takes its own first-fix argument instead of reading this
	 * field.
	 */
	boolean isFirstLoc = true; // 是否首次定位
	private View mPopView = null; // 地址弹出窗口
	/**
	 * Gate for the current-address checkbox listener: false while onGetReverseGeoCodeResult ticks
	 * the box in code, true once the user taps a nearby row, so only a user check restores the
	 * current address and moves the map.
	 */
	boolean mIsSetting = true;

	private TextView mCurrentText;
	private CheckBox mCheckCurrentAddr;
	private LinearLayout mNearyAddrLayout;
	private ScrollView mScrollView;
	/**
	 * Fields from the latest non-empty reverse geocode; they seed MapInfo for nearby and search
	 * picks and are restored when the current-address box is checked.
	 */
	private String mCurrentProvince = "";
	private String mCurrentName = "";
	private String mCurrentDistrict = "";
	private String mCurrentAddr = "";
	private String mCurrentStreetAddress = "";
	private double mCurrentLat;
	private double mCurrentLng;
	private TextView searchMapLocationTv;
	private ImageButton locationImageBtn;
	/**
	 * 搜索结果列表
	 */
	private List<PoiInfo> mSearchPoinInfoList = new ArrayList<PoiInfo>();
	/**
	 * Created fresh on each search-button click; poiListener pushes results into whichever
	 * instance is current.
	 */
	private SearchLocationDialog mSearchLocationDialog;
	private Overlay mOverlay;
	private PoiSearch mPoiSearch;
	
	/**
	 * When false, the next finished map move skips reverse geocoding and sets this back to true,
	 * so it suppresses exactly one lookup after a programmatic move to a chosen point.
	 */
	private boolean isCanUpdateScrollView = true;
	
	/**
	 * With isAddJoin, picks the flow: neither flag returns the address directly, isMerge alone
	 * checks a new merge, and both together check joining an existing one.
	 */
	private boolean isMerge = false;
	
	private GoodsMergeDistanceEntity mergeDistanceDetail;
	private BitmapDescriptor movingDescriptor;
	private BitmapDescriptor chooseDescripter;
	private BitmapDescriptor successDescripter;
	/**
	 * String forms of mCurrentLat/mCurrentLng, stored in MapInfo when the current address is
	 * re-selected.
	 */
	private String mCurrentTempLat;
	private String mCurrentTempLng;
	private String mergeGoodsId;
	private boolean isAddJoin = false;
	private MergeOrderEntity addMergeDistanceDetail;
	
    private static final int MSG_SHOW_NEARY_LOCATION = 80;
    
    /**
     * Created on the activity's thread, so geocoder results posted here update views there;
     * msg.obj carries the POI list from onGetReverseGeoCodeResult.
     */
    private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_SHOW_NEARY_LOCATION:
				// Unchecked cast; the only sender puts result.getPoiList() in obj, and that list
				// may be null, which showNearyAddr handles.
				List<PoiInfo> poiList = (List<PoiInfo>) msg.obj;
				// Shows the last stored address; when the latest result had no address, this is
				// the previous one.
				mCurrentText.setText(mCurrentAddr);
				searchMapLocationTv.setText(mCurrentAddr);
				showNearyAddr(poiList);
				break;
			}
		};
	};
    
	/**
	 * Receives keyword search results from the dialog's searchInCity call.
	 */
	private	OnGetPoiSearchResultListener poiListener = new OnGetPoiSearchResultListener() {
		
		@Override
		public void onGetPoiResult(PoiResult result) {
			// A null result or a null POI list leaves the previous results and the dialog
			// untouched.
			if((result != null) && (result.getAllPoi() != null)) {
				hideKeyboard();
				// Contents are replaced in place rather than assigning a new list, because
				// LocationAdapter reads this same field.
				if(mSearchPoinInfoList != null && mSearchPoinInfoList.size() > 0) {
					mSearchPoinInfoList.clear();
				}
				
				mSearchPoinInfoList.addAll(result.getAllPoi());
				if(mSearchLocationDialog != null) {
					mSearchLocationDialog.updateListView();
				}
			}
		}
		
		@Override
		public void onGetPoiIndoorResult(PoiIndoorResult result) {
			
		}
		
		@Override
		public void onGetPoiDetailResult(PoiDetailResult result) {
			// Only logs the address of a detail result.
			Log.e("onGetPoiDetailResult", result.getAddress());
			
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_location_view);
	}
	
	/**
	 * 获取地理位置
	 */
	private void getLocation(final boolean isFristLocation) {
		mLocationClient = ToolUtil.getLocation(mContext, new BDLocationListener() {

			@Override
			public void onReceiveLocation(BDLocation location) {
				if(mLocationClient != null) {
					mLocationClient.stop();
					mLocationClient = null;
					
					mLat = location.getLatitude();
					mLng = location.getLongitude();
					LatLng latlng = new LatLng(location.getLatitude(), location.getLongitude());
					// Shows the SDK's address string for the fix before any reverse geocode
					// finishes.
					searchMapLocationTv.setText(location.getAddrStr());

					if (mBaiduMap != null) {
						// Only the call from setupViews passes true; the locate button passes
						// false, so repeated fixes do not stack markers.
						if(isFristLocation){
							mCurrentOOA = new MarkerOptions().position(latlng).icon(mCurrentMarker).zIndex(9).draggable(true);
							mBaiduMap.addOverlay(mCurrentOOA);
						}
						
						// The locate button clears this before asking; it is set back here so the
						// animation below ends in a reverse geocode of the fix.
						isCanUpdateScrollView = true;
						if (isMerge) {
							MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(latlng, mergeZoomLevel);
							mBaiduMap.animateMapStatus(u);
						} else {
							MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(latlng, normalZoomLevel);
							mBaiduMap.animateMapStatus(u);
						}
					}
				} else {
					Log.e(TAG, "页面已经退出");
				}
			}
		});
	}

	@Override
	public void setupViews() {
		// Intent extras: isMerge and isAddJoin pick the flow, mergeGoodsId is sent for a new
		// merge, and the two serializable entities carry the circle centre and radius.
		isMerge = getIntent().getBooleanExtra("isMerge", false);
		isAddJoin = getIntent().getBooleanExtra("isAddJoin", false);
		mergeGoodsId = getIntent().getStringExtra("mergeGoodsId");
		mergeDistanceDetail = (GoodsMergeDistanceEntity) getIntent().getSerializableExtra("mergeDistanceDetail");
		addMergeDistanceDetail = (MergeOrderEntity) getIntent().getSerializableExtra("addMergeDistanceDetail");

		setChildRightTitleContent(R.drawable.back_btn, true, R.string.ok,
				R.string.location);
		// In show mode the right button is hidden and no device fix is taken; onMapLoaded centres
		// on the intent coordinates instead.
		mIsShow = getIntent().getBooleanExtra("show", false);
		if (mIsShow) {
			mRightBtn.setVisibility(View.GONE);
		} else {
			getLocation(true);
		}

		mLeftBtn.setOnClickListener(this);
		mRightBtn.setOnClickListener(this);
		
		mSearchBtn.setOnClickListener(this);

		mRightTextBtn.setOnClickListener(this);
		
		// Inflated without a parent; onGetReverseGeoCodeResult writes its address and prompt text.
		mPopView = View.inflate(this, R.layout.address_overlay, null);
		mCurrentText = (TextView) findViewById(R.id.current_addr);
		mScrollView = (ScrollView) findViewById(R.id.location_layout);
		mCheckCurrentAddr = (CheckBox) findViewById(R.id.check_current);
		// A user check of the current-address box deselects every nearby row, restores the stored
		// current coordinates and MapInfo, and animates back to that point.
		mCheckCurrentAddr.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Unchecking, or a check made in code while mIsSetting is false, does nothing
				// here.
				if(isChecked && mIsSetting) {
					if(mNearyAddrLayout != null && mNearyAddrLayout.getChildCount() > 0) {
						for(int i = 0; i < mNearyAddrLayout.getChildCount(); i++) {
							for(int j = 0; j < mNearyAddrLayout.getChildCount(); j++) {
								((CheckBox)mNearyAddrLayout.getChildAt(j).findViewById(R.id.checklocation)).setChecked(false);
							}
						}
					}
					
					mLng = mCurrentLng;
					mLat = mCurrentLat;

					mMapInfo = new MapInfo(mCurrentProvince,mCurrentName,mCurrentDistrict,mCurrentAddr,
							mCurrentStreetAddress,mCurrentTempLat,mCurrentTempLng);
					
					
					
					searchMapLocationTv.setText(mCurrentAddr);
					
					LatLng latlng = new LatLng(mLat, mLng);
					
					if(isMerge){
						MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(latlng, mergeZoomLevel);
						mBaiduMap.animateMapStatus((u));
					} else {
						MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(latlng, normalZoomLevel);
						mBaiduMap.animateMapStatus((u));
					}

					// Lets the move back end in a fresh reverse geocode of the centre.
					isCanUpdateScrollView = true;
				}
			}
		});
		mNearyAddrLayout = (LinearLayout) findViewById(R.id.neary_location_item_layout);

		mCurrentMarker = BitmapDescriptorFactory.fromResource(R.drawable.polymerization);
		movingDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.icon_loaction_choose_moving);
		chooseDescripter = BitmapDescriptorFactory.fromResource(R.drawable.icon_loaction_choose);
		successDescripter = BitmapDescriptorFactory.fromResource(R.drawable.icon_usecarnow_position_succeed);

		
		// Intent coordinates default to the current values, and zero is treated as missing, so an
		// extra of exactly 0 keeps the previous value.
		double lng = getIntent().getDoubleExtra("lng", mLng);
		double lat = getIntent().getDoubleExtra("lat", mLat);
		if(lng != 0) {
			mLng = lng;
		}
		if(lat != 0) {
			mLat = lat;
		}
		
		// Same extra as read above, so mIsShow keeps its value.
		mIsShow = getIntent().getBooleanExtra("show", false);
		
		mMapView = (MapView) findViewById(R.id.bmapView);
		searchMapLocationTv = (TextView) findViewById(R.id.tvShowLocation);
		locationImageBtn = (ImageButton) findViewById(R.id.ibMLLocate);
		// Re-centres on a new device fix without adding another marker; the flag is cleared until
		// the fix arrives, and the callback sets it back before animating.
		locationImageBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				isCanUpdateScrollView = false;
				getLocation(false);
			}
		});
		// Merge mode hides the locate button, so the map stays where the merge data puts it.
		if(isMerge){
			locationImageBtn.setVisibility(View.GONE);
		} else {
			locationImageBtn.setVisibility(View.VISIBLE);
		}
		
		mBaiduMap = mMapView.getMap();
		// Both searches report back asynchronously: reverse geocoding to this activity, keyword
		// search to poiListener.
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);
		
		mPoiSearch = PoiSearch.newInstance();
		mPoiSearch.setOnGetPoiSearchResultListener(poiListener);
		
		mBaiduMap.setOnMapLongClickListener(new BaiduMap.OnMapLongClickListener() {

			@Override
			public void onMapLongClick(LatLng point) {

			}
		});
		
		mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, null));
		mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {

			@Override
			public void onMapStatusChangeStart(MapStatus status) {
				
			}
			
			@Override
			public void onMapStatusChangeStart(MapStatus status, int reason) {
				
			}
			
			@Override
			public void onMapStatusChangeFinish(MapStatus status) {
				// Fires after any finished move, user pan or animation alike: scrolls the nearby
				// list to the top and reverse geocodes the new centre.
				if (isCanUpdateScrollView) {
					Log.e("onMapStatusChangeFinish", "true");
					LatLng cenpt = status.target;
					//进行位置逆编码，得周边信息
					mScrollView.smoothScrollTo(0,0);
					mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(cenpt));
				} else {
					// Uses up the one-shot suppression set after a programmatic move, so the next
					// move is geocoded again.
					isCanUpdateScrollView = true;
				}
			}
			
			@Override
			public void onMapStatusChange(MapStatus status) {
				
			}
		});
		
		mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {

			@Override
			public void onMapLoaded() {
				if (mIsShow) {
					LatLng latlng = new LatLng(mLat, mLng);

					if (isMerge) {
						MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(latlng, mergeZoomLevel);
						mBaiduMap.animateMapStatus((u));
					} else {
						MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(latlng, normalZoomLevel);
						mBaiduMap.animateMapStatus((u));
					}

					// A new merge takes centre and radius from mergeDistanceDetail, a join takes
					// them from addMergeDistanceDetail.address and pedistance, and a missing
					// entity draws no circle.
					if (!isAddJoin && isMerge) {
						if (mergeDistanceDetail != null) {
							addCircleMrrker(mergeDistanceDetail.lat, mergeDistanceDetail.lng, mergeDistanceDetail.distance);
						}
					} else if (isAddJoin && isMerge) {
						if (addMergeDistanceDetail != null) {
							addCircleMrrker(addMergeDistanceDetail.address.lat,
									addMergeDistanceDetail.address.lng, addMergeDistanceDetail.pedistance);
						}
					}

					mSearch.reverseGeoCode(new ReverseGeoCodeOption()
							.location(latlng));
				}
			}
		});
	}

	/**
	 * Draws a filled, outlined circle; distance is scaled by 1000 before the int cast, so 2.5
	 * gives a radius of 2500 and 0.0015 truncates to 1.
	 */
	private void addCircleMrrker(double lat, double lng, double distance) {
		CircleOptions ooCircle = new CircleOptions();
		ooCircle.center(new LatLng(lat, lng));
		ooCircle.fillColor(getResources().getColor(R.color.map_circle_center_color));
		ooCircle.radius((int)(distance * 1000));
		ooCircle.stroke(new Stroke(1, getResources().getColor(R.color.map_circle_radius_color)));
		mBaiduMap.addOverlay(ooCircle);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		hideKeyboard();
		switch (v.getId()) {

		case R.id.left_btn:
			finish();
			break;
			
		case R.id.right_text_btn: // 点击地址完成
			// mMapInfo stays null until a reverse geocode returns an address or the user picks a
			// point, so confirming early only shows a toast.
			if(mMapInfo == null) {
				new XZToast(mContext, mContext.getResources().getString(R.string.choose_location));
				return;
			}
			
			if (isMerge && !isAddJoin) {
				checkMergeAddress();
			} else if (isMerge && isAddJoin) {
				checkAddMergeAddress();
			} else {
				Intent intent = new Intent();
				intent.putExtra("mapInfo", mMapInfo);
				setResult(RESULT_OK, intent);
				finish();
			}
			break;
		case R.id.search_btn:	//搜索按钮
			// A new dialog each time; poiListener always refreshes the latest one.
			mSearchLocationDialog = new SearchLocationDialog(mContext);
			mSearchLocationDialog.show();
			break;
		}
	}

	/**
	 * 检查加入拼单的地址
	 */
	private void checkAddMergeAddress() {
		String uid = Common.getUid(mContext);
		// Opens the login page when uid is empty; that call does not stop this method, so the
		// empty check below is still needed.
		checkIsLogin(uid);
		if (TextUtils.isEmpty(uid)) {
			return;
		}

		if (addMergeDistanceDetail == null) {
			return;
		}

		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		// MapInfo keeps coordinates as strings, so they go into the params unchanged.
		params.put("lat", mMapInfo.getLat());
		params.put("lng", mMapInfo.getLon());
		params.put("id", addMergeDistanceDetail.id);

		Log.e("lovelife", "加入拼单参数：" + params.toString());
		showProgressDialog();
		getData(new CallBack<JSONObject>() {

			@Override
			public void onError(VolleyError error) {
				hideProgressDialog();
				new XZToast(mContext, error.errorMsg);
			}

			@Override
			public void onComplete(boolean isSuccess, JSONObject result) {
				hideProgressDialog();
				// A completed call with isSuccess false only hides the progress dialog, leaving
				// the user on the map.
				if (isSuccess) {
					Intent intent = new Intent();
					intent.putExtra("mapInfo", mMapInfo);
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		}, "https://www.shop.example/index.php" + GlobalInterface.ADD_MERGE_CHECK_ADDRESS, params);
	}

	/**
	 * 检查发起拼单的地址
	 */
	private void checkMergeAddress() {
		String uid = Common.getUid(mContext);
		checkIsLogin(uid);
		if (TextUtils.isEmpty(uid)) {
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("lat", mMapInfo.getLat());
		params.put("lng", mMapInfo.getLon());
		params.put("id", mergeGoodsId);

		Log.e("lovelife", "发起拼单参数：" + params.toString());
		showProgressDialog();
		getData(new CallBack<JSONObject>() {

			@Override
			public void onError(VolleyError error) {
				hideProgressDialog();
				new XZToast(mContext, error.errorMsg);
			}

			@Override
			public void onComplete(boolean isSuccess, JSONObject result) {
				hideProgressDialog();
				if(isSuccess){
					Intent intent = new Intent();
					intent.putExtra("mapInfo", mMapInfo);
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		}, "https://www.shop.example/index.php" + GlobalInterface.MERGE_CHECK_ADDRESS,
				params);
	}

	/**
	 * Only launches LoginActivity when uid is empty; callers must still check uid themselves
	 * before going on.
	 */
	private void checkIsLogin(String uid) {
		if(TextUtils.isEmpty(uid)){
			Intent intent = new Intent();
			intent.setClass(mContext, LoginActivity.class);
			startActivity(intent);
			return;
		}
	}

	@Override
	protected void onPause() {
		// Forwards lifecycle events to the MapView, which needs them to pause and resume
		// rendering.
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Nulling the client makes a fix that arrives late take the log branch instead of touching
		// released views.
		if (mLocationClient != null) {
			mLocationClient.stop();
			mLocationClient = null;
		}
		
		mBaiduMap.setMyLocationEnabled(false);
		
		if(mPoiSearch != null) {
			mPoiSearch.destroy();
		}
		
		if (mSearch != null) {
			mSearch.destroy();
		}
		
		// The map and its view are released last, after the searches that report into them are
		// destroyed.
		if (mBaiduMap != null) {
			mBaiduMap.clear();
			mBaiduMap = null;
		}

		if (mMapView != null) {
			mMapView.onDestroy();
			mMapView = null;
		}
		super.onDestroy();
	}

	/**
	 * 获取逆编码结果
	 */
	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		TextView popupText = (TextView) mPopView.findViewById(R.id.address);
		TextView popupTextPrompt = (TextView) mPopView.findViewById(R.id.prompt);
		popupTextPrompt.setText("[" + mContext.getResources().getString(R.string.my_location_prompt) + "]");
		if (result.getAddress() == null || result.getAddress().equals("")) {
			
		} else {
			popupText.setText(result.getAddress());
			String province = result.getAddressDetail().province;
			String city = result.getAddressDetail().city;
			String district = result.getAddressDetail().district;
			// Street and number are joined directly, with no separator.
			String streetAddress = result.getAddressDetail().street + result.getAddressDetail().streetNumber;
			mMapInfo = new MapInfo(province, city, district, result.getAddress(), streetAddress,String.valueOf(result.getLocation().latitude),String.valueOf(result.getLocation().longitude));
			// Cleared first so that ticking the box in code does not trigger the listener's
			// restore and map move; the box only marks the current address as selected.
			mIsSetting = false;
			mCheckCurrentAddr.setChecked(true);
			
			mCurrentProvince = province;
			mCurrentName = city;
			mCurrentDistrict = district;
			mCurrentAddr = result.getAddress();
			mCurrentStreetAddress = streetAddress;
			mCurrentLat = result.getLocation().latitude;
			mCurrentLng = result.getLocation().longitude;
			mCurrentTempLat = String.valueOf(mCurrentLat);
			mCurrentTempLng = String.valueOf(mCurrentLng);
		}
		
		List<PoiInfo> poiList = result.getPoiList();
		Common.sendMsg(mHandler, MSG_SHOW_NEARY_LOCATION, poiList);
	}
	
	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
		
	}

	/**
	 * Rebuilds the nearby rows from poiList; an empty or null list leaves the layout empty.
	 * Tapping a row makes that POI the selection and pans to it.
	 */
	private void showNearyAddr(final List<PoiInfo> poiList) {
		if( mNearyAddrLayout != null && mNearyAddrLayout.getChildCount() != 0 ){
			mNearyAddrLayout.removeAllViews();
		}
		if(poiList == null || poiList.size() <= 0){
			return;
		}
		
		Context context = mContext;
		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		for (int i = 0; i < poiList.size(); i++) {
			View view = inflater.inflate(R.layout.neary_location_item, null);
			TextView addressTextView = (TextView) view.findViewById(R.id.location_text);
			final TextView addressDateilTextView = (TextView) view.findViewById(R.id.location_addr);
			addressDateilTextView.setVisibility(View.VISIBLE);
			
			final CheckBox checkBox = (CheckBox) view.findViewById(R.id.checklocation);
			checkBox.setVisibility(View.VISIBLE);
			addressTextView.setText(poiList.get(i).name);
			addressDateilTextView.setText(poiList.get(i).address);
			
			// Captured so each row's listener reads its own POI from poiList.
			final int pos = i;
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Unchecks every other row; the tapped row is checked below.
					for (int i = 0; i < mNearyAddrLayout.getChildCount(); i++) {
						if(i != pos){
							((CheckBox)mNearyAddrLayout.getChildAt(i).findViewById(R.id.checklocation)).setChecked(false);
						}
					}
					
					// Set before unchecking the current-address box; the listener ignores
					// unchecks, and a later user check of that box will restore the current
					// address.
					mIsSetting = true;
					mCheckCurrentAddr.setChecked(false);
					checkBox.setChecked(true);
					
					double lat = poiList.get(pos).location.latitude;
					double lng = poiList.get(pos).location.longitude;
					// The street part is the text after the first 区, so "XX区YY路" gives "YY路"; an
					// address with 市 but no 区 leaves it empty, and one with neither keeps the
					// whole address.
					String streetAddress = "";
					if( poiList.get(pos).address.contains("区") ){
						int temp = poiList.get(pos).address.indexOf("区");
						streetAddress = poiList.get(pos).address.substring(temp+1,poiList.get(pos).address.length());
					} else if( poiList.get(pos).address.contains("区") || poiList.get(pos).address.contains("市") ){
						
					} else {
						streetAddress = poiList.get(pos).address;
					}
					
					// Province, city and district come from the last reverse geocode, not from the
					// POI.
					mMapInfo = new MapInfo(mCurrentProvince,mCurrentName,mCurrentDistrict,poiList.get(pos).address,
							streetAddress,String.valueOf(lat),String.valueOf(lng));
					
					mLng = lng;
					mLat = lat;
					
					// Suppresses the geocode of the coming pan, so the POI chosen here stays the
					// selection.
					isCanUpdateScrollView = false;
					
					searchMapLocationTv.setText(poiList.get(pos).address);

					moveToTarget(mLat, mLng, mBaiduMap);
				}
			});
			mNearyAddrLayout.addView(view);
		}
	}
	
	/**
	 * Pans to the point and keeps the current zoom, unlike the newLatLngZoom moves elsewhere.
	 */
	public static void moveToTarget(double lat, double lng, BaiduMap baiduMap) {
		LatLng latlng1 = new LatLng(lat, lng);
		MapStatusUpdate u1 = MapStatusUpdateFactory
				.newLatLng(latlng1);
		baiduMap.animateMapStatus(u1);
	}
	
	
	/**
	 * Keyword search over the city of the last reverse geocode; results land in
	 * mSearchPoinInfoList through poiListener, and tapping one selects it and closes the dialog.
	 */
	public class SearchLocationDialog extends Dialog implements AdapterView.OnItemClickListener{

		private Button mClearBtn;
		private EditText mContentEdit;
		private ListView mListView;
		private LocationAdapter mLocationAdapter;		
		/**
		 * The dialog's own context, which hides the activity's mContext field inside this class.
		 */
		private Context mContext;

		/**
		 * Uses the ContentOverlay style whatever theme is passed.
		 */
		public SearchLocationDialog(Context context, int theme) {
			super(context, R.style.ContentOverlay);
			mContext = context;
		}

		public SearchLocationDialog(Context context, boolean cancelable,
				DialogInterface.OnCancelListener cancel) {
			super(context, cancelable, cancel);
			mContext = context;
		}

		public SearchLocationDialog(Context context) {
			super(context, R.style.ContentOverlay);
			mContext = context;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.contact_search_dialog);
			initComponent();
		}
		
		private void initComponent() {
			mClearBtn = (Button) findViewById(R.id.cancle_btn);
			mClearBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// One button serves as search or cancel, chosen by the label afterTextChanged
					// last set: search for non-empty input, cancel for empty.
					if(mClearBtn.getText().toString().equals(mContext.getResources().getString(R.string.search))){
						if(mContentEdit.getText().toString() == null
								|| mContentEdit.getText().toString().equals("")){
							
						} else {
							// Searches within mCurrentName, the city from the last reverse
							// geocode, asking for 10 results per page.
							mPoiSearch.searchInCity((new PoiCitySearchOption())
									.city(mCurrentName).keyword(mContentEdit.getText().toString()).pageCapacity(10));
						}
					} else if(mClearBtn.getText().toString().equals(mContext.getResources().getString(R.string.cancel))) {
						// Cancelling clears the shared results, so the next dialog starts with
						// none.
						if(mSearchPoinInfoList != null && mSearchPoinInfoList.size() > 0) {
							mSearchPoinInfoList.clear();
						}
						dismiss();
					}
				}
			});
			
			mContentEdit = (EditText) findViewById(R.id.searchcontent);
			mContentEdit.addTextChangedListener(new TextWatcher() {

				@Override
				public void afterTextChanged(Editable s) {
					// Empty input turns the button into cancel, any text into search.
					if(s == null || s.toString() == null || s.toString().equals("")) {
						mClearBtn.setText(mContext.getResources().getString(R.string.cancel));
					} else {
						mClearBtn.setText(mContext.getResources().getString(R.string.search));
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
					
				}

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					
				}
			});
			
			mListView = (ListView) findViewById(R.id.contact_list);
			// Hidden until updateListView has at least one result to show.
			mListView.setVisibility(View.GONE);
			mListView.setDivider(mContext.getResources().getDrawable(R.drawable.order_devider_line));
			mListView.setCacheColorHint(0);
			mListView.setOnItemClickListener(this);
			mListView.setSelector(mContext.getResources().getDrawable(R.drawable.transparent_selector)); // 设置透明
		}
		
		/**
		 * Builds a new adapter over the shared list each time; with no results the list stays as
		 * it was.
		 */
		public void updateListView() {
			if(mSearchPoinInfoList != null && mSearchPoinInfoList.size() != 0) {
				mListView.setVisibility(View.VISIBLE);
				mLocationAdapter = new LocationAdapter();
				mListView.setAdapter(mLocationAdapter);
			}
		}
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
			// The street address comes from the last reverse geocode rather than from the POI.
			double lat = mSearchPoinInfoList.get(position).location.latitude;
			double lng = mSearchPoinInfoList.get(position).location.longitude;
			mMapInfo = new MapInfo(mCurrentProvince,mCurrentName,mCurrentDistrict,mSearchPoinInfoList.get(position).address,
					mCurrentStreetAddress,String.valueOf(lat),String.valueOf(lng));
			// Cleared before the move, so finishing the animation does not trigger a second
			// geocode.
			isCanUpdateScrollView = false;
			
			mLng = lng;
			mLat = lat;
			
			LatLng latlng = new LatLng(mLat, mLng);
			
			if(isMerge){
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(latlng, mergeZoomLevel);
				mBaiduMap.animateMapStatus((u));
			} else {
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(latlng, normalZoomLevel);
				mBaiduMap.animateMapStatus((u));
			}
			// The move itself is not geocoded, because isCanUpdateScrollView was cleared above,
			// so the chosen point is geocoded here explicitly.
			mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(latlng));
			
			dismiss();
		}
		
		/**
		 * Reads mSearchPoinInfoList directly, so its rows always reflect that shared list.
		 */
		public class LocationAdapter extends BaseAdapter {

			private final LayoutInflater mInflater;
			
			public LocationAdapter() {
				mInflater = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			}
			
			@Override
			public int getCount() {
				return mSearchPoinInfoList.size();
			}

			@Override
			public Object getItem(int position) {
				return mSearchPoinInfoList.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Inflates a fresh row on each call with the separator hidden, showing the POI
				// name and address.
				View view = mInflater.inflate(R.layout.neary_location_item, null);
				TextView addressTextView = (TextView) view.findViewById(R.id.location_text);
				ImageView spliImageView = (ImageView) view.findViewById(R.id.splite);
				spliImageView.setVisibility(View.GONE);
				final TextView addressDateilTextView = (TextView) view.findViewById(R.id.location_addr);
				addressTextView.setText(mSearchPoinInfoList.get(position).name);
				addressDateilTextView.setText(mSearchPoinInfoList.get(position).address);

				return view;
			}
		}
	}
	
}
