/*
 * Lets the user pick a location. An "isLook" intent is forwarded unchanged to
 * WatchLocationActivity, and this activity closes. Otherwise setupViews seeds coordinates, region
 * names and address from the saved current location, or starts a one-shot location request when no
 * usable point is saved. Each point found is marked on the map and reverse-geocoded. The
 * geocoder's answer replaces the region names and fills the address only when it is empty. confirm
 * needs both a typed address and a point. Pause, resume and destroy are forwarded to the map view,
 * and the location client and geocoder are stopped on destroy.
 */
package com.ixdelix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.ixdelix.IndexActivity;
import com.ixdelix.R;
import com.ixdelix.WatchLocationActivity;
import com.ixdelix.entity.MapInfo;
import com.ixdelix.global.Common;
import com.cynora.framework.util.ToolUtil;
import com.cynora.framework.view.XZToast;

/**
 * Picks a place: the map opens at the last known location (or a fix when none is saved), the
 * address can be typed, and OK gives the place back as the PoiItem "locationInfo" (its snippet the
 * street part). With "isLook" the place of the "lat", "lng" and "addressName" extras is only shown,
 * by WatchLocationActivity.
 */
public class MapActivity extends IndexActivity implements OnGetGeoCoderResultListener {

	/**
	 * Zoom level used when the map animates to the point.
	 */
	private static final int ZOOM_LEVEL = 17;

	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private GeoCoder mSearch;
	private LocationClient mLocationClient;
	private EditText mAddressEdit;
	private TextView mPointText;
	/**
	 * True once real coordinates are known; confirm refuses to return a place without them.
	 */
	private boolean mHasPoint;
	private double mLat;
	private double mLng;
	private String mProvince = "";
	private String mCity = "";
	private String mDistrict = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent().getBooleanExtra("isLook", false)) {
			// WatchLocationActivity shows a place from these same extras.
			startActivity(new Intent(getIntent()).setClass(mContext, WatchLocationActivity.class));
			// Finishing right away keeps this picker out of the back stack.
			finish();
			return;
		}
		setContentView(R.layout.map_activity);
	}

	@Override
	public void setupViews() {
		setRightTextTitleContent(R.drawable.back_btn, getString(R.string.map_ok), getString(R.string.map_title_pick));
		mAddressEdit = (EditText) findViewById(R.id.map_address);
		mPointText = (TextView) findViewById(R.id.map_point);
		mMapView = (MapView) findViewById(R.id.map_view);
		mBaiduMap = mMapView.getMap();
		MapInfo current = Common.getCurrentLocation(mContext);
		if (current != null) {
			mLat = toDouble(current.getLat());
			mLng = toDouble(current.getLon());
			// Values that fail to parse become 0, so a 0,0 pair counts as no saved point.
			mHasPoint = mLat != 0 || mLng != 0;
			mProvince = current.getProvince();
			mCity = current.getCtiy();
			mDistrict = current.getDistrict();
			mAddressEdit.setText(current.getAddr());
		}
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);
		if (mHasPoint) {
			// The map's address of the point fills in what the saved location lacks.
			mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(new LatLng(mLat, mLng)));
			showPoint();
		} else {
			mPointText.setText(R.string.map_no_location);
			// No saved place: one fix is asked for, as LocationActivity does.
			mLocationClient = ToolUtil.getLocation(mContext, new BDLocationListener() {

				@Override
				public void onReceiveLocation(BDLocation location) {
					// A null client means onDestroy or an earlier callback already stopped it, so
					// a late fix is ignored.
					if (mLocationClient == null) {
						return;
					}
					mLocationClient.stop();
					mLocationClient = null;
					// Only these fix types carry usable coordinates; any other result, including a
					// null location, leaves the "no location" text and mHasPoint false.
					int type = location == null ? 0 : location.getLocType();
					if (type != BDLocation.TypeGpsLocation && type != BDLocation.TypeNetWorkLocation
							&& type != BDLocation.TypeOffLineLocation && type != BDLocation.TypeCacheLocation) {
						return;
					}
					mLat = location.getLatitude();
					mLng = location.getLongitude();
					mHasPoint = true;
					mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(new LatLng(mLat, mLng)));
					showPoint();
				}
			});
		}
	}

	private void showPoint() {
		LatLng point = new LatLng(mLat, mLng);
		mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(point, ZOOM_LEVEL));
		mBaiduMap.addOverlay(new MarkerOptions().position(point)
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.my_loaction_icon)).zIndex(9));
		// The map_point string is formatted with latitude and longitude as text.
		mPointText.setText(getString(R.string.map_point, String.valueOf(mLat), String.valueOf(mLng)));
	}

	private static double toDouble(String value) {
		// A missing or malformed value gives 0, which setupViews reads as no saved point.
		if (TextUtils.isEmpty(value)) {
			return 0;
		}
		try {
			return Double.parseDouble(value);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
	}

	/** The map's address of the point fills the province, city and district, and an empty address. */
	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		if (result == null || TextUtils.isEmpty(result.getAddress())) {
			return;
		}
		// Region names from the map replace saved ones, because confirm strips exactly these
		// strings from the address.
		if (result.getAddressDetail() != null) {
			mProvince = result.getAddressDetail().province;
			mCity = result.getAddressDetail().city;
			mDistrict = result.getAddressDetail().district;
		}
		// An address that was saved or typed is never overwritten.
		if (TextUtils.isEmpty(mAddressEdit.getText().toString().trim())) {
			mAddressEdit.setText(result.getAddress());
		}
	}

	@Override
	public void onClick(View v) {
		hideKeyboard();
		// The right title item is the OK button set up in setupViews; every other click goes to
		// the base class.
		if (v.getId() == R.id.rightlayout) {
			confirm();
			return;
		}
		super.onClick(v);
	}

	private void confirm() {
		String address = mAddressEdit.getText().toString().trim();
		if (TextUtils.isEmpty(address)) {
			new XZToast(mContext, getString(R.string.map_input_address));
			return;
		}
		if (!mHasPoint) {
			new XZToast(mContext, getString(R.string.map_no_location));
			return;
		}
		// The snippet is the street part: callers put province, city and district before it.
		String street = address;
		// Prefixes are removed in order, each only if the remaining text starts with it; for
		// example "广东省深圳市南山区科技路1号" with those three names leaves "科技路1号", and an empty or
		// unmatched name is simply skipped.
		for (String part : new String[] { mProvince, mCity, mDistrict }) {
			if (!TextUtils.isEmpty(part) && street.startsWith(part)) {
				street = street.substring(part.length());
			}
		}
		// The full address becomes the title and the stripped street the snippet.
		PoiItem poi = new PoiItem("", new LatLonPoint(mLat, mLng), address, street);
		poi.setProvinceName(mProvince);
		poi.setCityName(mCity);
		poi.setAdName(mDistrict);
		setResult(RESULT_OK, new Intent().putExtra("locationInfo", poi));
		finish();
	}

	@Override
	protected void onPause() {
		if (mMapView != null) {
			mMapView.onPause();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		if (mMapView != null) {
			mMapView.onResume();
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Stopping a pending location request here keeps its callback from touching views after
		// destroy.
		if (mLocationClient != null) {
			mLocationClient.stop();
			mLocationClient = null;
		}
		if (mSearch != null) {
			mSearch.destroy();
			mSearch = null;
		}
		if (mMapView != null) {
			mMapView.onDestroy();
		}
		super.onDestroy();
	}
}
