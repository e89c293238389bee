/*
 * Shows one location on a Baidu map, with an address popup that can hand the place to an outside
 * navigation app. The coordinates and an optional address name come from the launching intent.
 * Once the map has loaded, it centres on the point, adds a marker and starts a reverse geocode.
 * The geocode callback fills the popup with the address and shows it as an info window. It also
 * builds the MapInfo that the popup's other-map button uses. The map view is paused, resumed and
 * destroyed along with the activity.
 */
package com.ixdelix;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.ixdelix.entity.MapInfo;
import com.cynora.framework.util.ToolUtil;

/*
 * 查看位置
 */
public class WatchLocationActivity extends IndexActivity implements OnGetGeoCoderResultListener{
	MapView mMapView=null;
	BaiduMap mBaiduMap=null;
	private ImageView mOtherMap;
	BitmapDescriptor mCurrentMarker;
	private GeoCoder mSearch = null; // 搜索模块
	OverlayOptions mCurrentOOA = null;
	private MapInfo mMapInfo;
	private String addressName;
	/**
	 * Default coordinates, kept when the intent has no "lng"/"lat" extras or passes 0 for them.
	 */
	private double mLng = 116.404;
	private double mLat = 39.945;
	/**
	 * Zoom level used when the map centres on the point after loading.
	 */
	private int zoomLevel = 17;
	/**
	 * Inflated once in setupViews and reused by every reverse-geocode result; it is only shown
	 * through the info window.
	 */
	private View mPopView = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.watch_location);
	}
	@Override
	public void setupViews() {
		setChildTitleContent(R.drawable.back_btn, false, 0, R.string.location);
		mLeftBtn.setOnClickListener(this);
		mPopView = View.inflate(this, R.layout.address_overlay, null);
		mOtherMap = (ImageView) mPopView.findViewById(R.id.other_map);
		mOtherMap.setOnClickListener(this);
		mCurrentMarker=BitmapDescriptorFactory.fromResource(R.drawable.my_loaction_icon);
		
		// A missing extra falls back to the current default, and an explicit 0 is rejected by the
		// checks below. For example, lat=0 leaves mLat at 39.945.
		double lng = getIntent().getDoubleExtra("lng", mLng);
		double lat = getIntent().getDoubleExtra("lat", mLat);
		addressName = getIntent().getStringExtra("addressName");
		if (lng != 0) {
			mLng = lng;
		}
		if (lat != 0) {
			mLat = lat;
		}
		mMapView=(MapView) findViewById(R.id.bmapView);
		mBaiduMap=mMapView.getMap();
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);
		//设置地图加载完成监听
		mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
			@Override
			public void onMapLoaded() {
				//定位到指定位置
				LatLng locationLatLng = new LatLng(mLat, mLng);
				MapStatusUpdate u=MapStatusUpdateFactory.newLatLngZoom(locationLatLng, zoomLevel);
				mBaiduMap.animateMapStatus(u);
				mCurrentOOA = new MarkerOptions()
				.position(locationLatLng)
				.icon(mCurrentMarker)
				.zIndex(9)
				.draggable(true);
				mBaiduMap.addOverlay(mCurrentOOA);
				// The answer arrives asynchronously in onGetReverseGeoCodeResult on this activity.
				mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(locationLatLng));
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		hideKeyboard();
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		// mMapInfo is assigned before the popup holding this button is put on the map, so it is
		// set by the time the button can be tapped.
		case R.id.other_map:
			// 第三方地图导航
			ToolUtil.startNavi(mContext, mMapInfo.getLat(),
					mMapInfo.getLon(), mMapInfo.getAddr());
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {		
		TextView address = (TextView) mPopView
				.findViewById(R.id.address);
		TextView prompt = (TextView) mPopView
				.findViewById(R.id.prompt);
		prompt.setText("[" + mContext.getResources().getString(R.string.my_location_prompt) + "]");
		// A null or empty address leaves the popup hidden and mMapInfo unchanged.
		if (result.getAddress() != null && !result.getAddress().equals("")) {
			// The intent's address name takes priority for display only; MapInfo below always
			// stores the geocoded address.
			if (!TextUtils.isEmpty(addressName)) {
				address.setText(addressName);
			} else {
				address.setText(result.getAddress());
			}
			String province = result.getAddressDetail().province;
			String city = result.getAddressDetail().city;
			String districts = result.getAddressDetail().district;
			// Street and street number are joined with no separator.
			String detail = result.getAddressDetail().street
					+ result.getAddressDetail().streetNumber;
			mPopView.setVisibility(View.VISIBLE);
			mPopView.invalidate();
			// Latitude and longitude are taken from the geocode result and stored as strings.
			mMapInfo = new MapInfo(province, city, districts, result.getAddress(),
					detail, String.valueOf(result.getLocation().latitude), String.valueOf(result.getLocation().longitude));
			// The window is anchored at the geocoded location with a vertical offset of -50.
			InfoWindow mInfoWindow = new InfoWindow(mPopView, result.getLocation(), -50);
			mBaiduMap.showInfoWindow(mInfoWindow);
		}
	}
	@Override
	protected void onPause() {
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
		//关闭图层定位
		mBaiduMap.setMyLocationEnabled(false);
		// Removes all overlays before the map reference is dropped.
		if (mBaiduMap != null) {
			mBaiduMap.clear();
			mBaiduMap = null;
		}
		if (mMapView != null) {
			mMapView.onDestroy();
			mMapView = null;
		}
		// Releases the geocoder created in setupViews.
		if (mSearch != null) {
			mSearch.destroy();
			mSearch = null;
		}
		super.onDestroy();
	}

}
