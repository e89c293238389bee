package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.baidu.location.StandInPlace;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;

/**
 * Stand-in for the Baidu map SDK's GeoCoder. It knows one place, the one set in StandInPlace
 * (system properties stub.lat, stub.lng, stub.city, ...): a reverse geocode names any point with
 * that place's address (and no places of interest), and a geocode finds an address in that city
 * at that place's point; an empty address or another city is not found. Answers come on the main
 * thread after the call returns, as the SDK's do.
 */
public class GeoCoder {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetGeoCoderResultListener listener;

	private GeoCoder() {
	}

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	public boolean geocode(GeoCodeOption option) {
		final GeoCodeResult result;
		if (!TextUtils.isEmpty(option.address) && inStandInCity(option.city)) {
			result = new GeoCodeResult(new LatLng(StandInPlace.lat(), StandInPlace.lng()));
		} else {
			result = new GeoCodeResult(null);
			result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		}
		handler.post(new Runnable() {

			@Override
			public void run() {
				if (listener != null) {
					listener.onGetGeoCodeResult(result);
				}
			}
		});
		return true;
	}

	public boolean reverseGeoCode(ReverseGeoCodeOption option) {
		ReverseGeoCodeResult.AddressComponent detail = new ReverseGeoCodeResult.AddressComponent();
		detail.province = StandInPlace.province();
		detail.city = StandInPlace.city();
		detail.district = StandInPlace.district();
		detail.street = StandInPlace.street();
		detail.streetNumber = "";
		final ReverseGeoCodeResult result = new ReverseGeoCodeResult(option.location, StandInPlace.address(), detail,
				new ArrayList<PoiInfo>());
		handler.post(new Runnable() {

			@Override
			public void run() {
				if (listener != null) {
					listener.onGetReverseGeoCodeResult(result);
				}
			}
		});
		return true;
	}

	public void destroy() {
		listener = null;
		handler.removeCallbacksAndMessages(null);
	}

	/** "北京" and "北京市" name the same city; no city means any. */
	private static boolean inStandInCity(String city) {
		String own = StandInPlace.city();
		return TextUtils.isEmpty(city) || own.startsWith(city) || city.startsWith(own);
	}
}
