/*
 * Shows a map centred on the coordinates passed as the "lat" and "lng" extras. setupViews animates
 * to that point at zoom 8, and the map-loaded callback then animates to zoom 9. The map view is
 * paused, resumed and destroyed along with the activity.
 */
package com.ixdelix.activity;

import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.ixdelix.IndexActivity;
import com.ixdelix.R;

public class LocationMapDetailActivity extends IndexActivity implements  BaiduMap.OnMapLoadedCallback {
	
	private double lat;
	private double lng;
	private LocationClient mLocationClient;
	private int mZoomLevel = 15;
	private BaiduMap baiduMap;
	private MapView mapView;
	private BitmapDescriptor mCurrentMarker;

	private LocationManager locationManager;
	private MapStatus mapStatus;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.location_detail_view);
	}
	
	@Override
	public void setupViews() {
		setChildTitleContent(R.drawable.back_btn, true, 0, R.string.map_ocation);
		mLeftBtn.setOnClickListener(this);
		//获取传递过来的参数
		Intent data = getIntent();
		if(data != null){
			// Missing extras default to 0.0, which centres the map at latitude 0, longitude 0.
			lat = data.getDoubleExtra("lat", 0.00);
			lng = data.getDoubleExtra("lng", 0.00);
		}
		mapView = (MapView) findViewById(R.id.bmapView);
		baiduMap = mapView.getMap();
		
		mCurrentMarker = BitmapDescriptorFactory.fromResource(R.drawable.my_loaction_icon);
		mapStatus = new MapStatus.Builder()
		.target(new LatLng(lat, lng))
		.zoom(8)
		.build();
		baiduMap.setOnMapLoadedCallback(this);
		baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(mapStatus));
	}

	@Override
	public void onMapLoaded() {
		// Built with only a zoom level, unlike the status in setupViews, which also set the target
		// point.
		mapStatus = new MapStatus.Builder()
		.zoom(9)
		.build();
		baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(mapStatus));
	}

	@Override
	protected void onPause() {
		// The MapView receives the host's pause, resume and destroy calls here. The null check
		// covers calls made before setupViews has found the view.
		if (mapView != null) {
			mapView.onPause();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		if (mapView != null) {
			mapView.onResume();
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		if (mapView != null) {
			mapView.onDestroy();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		hideKeyboard();
		int tmpId = v.getId();
		// Only left_btn closes the screen; its listener is set in setupViews.
		if(tmpId == R.id.left_btn){
			finish();
		}
	} 
}
