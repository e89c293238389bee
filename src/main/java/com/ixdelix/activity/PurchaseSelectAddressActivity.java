/*
 * Lets a user create a delivery address for the purchase flow, or edit one passed in as the
 * "userAddress" extra. It loads a province/city/county tree from the server, then fetches the cart
 * count through mHandler. Coordinates come from the map screen or, when editing, from the stored
 * address. On confirm, checkIsOk validates the form and may ask to clear the cart first. It then
 * geocodes the chosen city and detail text with Baidu's GeoCoder, and only if the result lies near
 * the reference coordinates does it call createAddress or editUserAddress.
 */
package com.ixdelix.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.ixdelix.IndexActivity;
import com.ixdelix.LocationActivity;
import com.ixdelix.LoginActivity;
import com.ixdelix.R;
import com.ixdelix.city.wheelview.City;
import com.ixdelix.city.wheelview.CityPickerDialog;
import com.ixdelix.city.wheelview.County;
import com.ixdelix.city.wheelview.Province;
import com.ixdelix.entity.MapInfo;
import com.ixdelix.entity.PurchaseCarCountEntity;
import com.ixdelix.entity.UserAdressEntity;
import com.ixdelix.global.Common;
import com.ixdelix.global.GlobalInterface;
import com.ixdelix.widget.DialogManager;
import com.cynora.framework.api.CallBack;
import com.cynora.framework.view.XZToast;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("HandlerLeak")
public class PurchaseSelectAddressActivity extends IndexActivity{
	/**
	 * Address being edited; null means a new address is being created, which decides create versus
	 * edit and where fallback coordinates come from.
	 */
	private UserAdressEntity userAddress;
	private TextView selectCityTv;
	private EditText nameEdt, phoneEdt, detailEditText;
	private TextView hintTv;
	
	//新建地址信息
	private String userName,userPhone,userSelectAddress,userDetailAddress;
	/**
	 * Coordinates from the map screen; both stay 0 until a result carries both values, and while
	 * either is not above 0 the stored address's coordinates are used instead.
	 */
	private double mapLat, mapLng;
	private GeoCoder mGeoCoder;
	private List<Province> provinces = new ArrayList<Province>();
	private MapInfo mMapInfo;
	/**
	 * Region ids, set only by the city picker and sent with create and edit requests.
	 */
	private String provinceid,cityid,districtid;
	/**
	 * currentCity is set by the picker only from a name containing "市", so it can stay null; both
	 * values feed the geocode query.
	 */
	private String currentCity, currentCounty;
	/**
	 * Cart item count from the server; a value above 0 can trigger the cart-clearing prompt, and
	 * it is reset to 0 after a successful clear.
	 */
	private int shopCarNum = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shopkeeper_purchase_edit_address);
	}

	@Override
	public void setupViews() {
		Intent intent = getIntent();
		// The extra is optional; when present the screen works in edit mode.
		if(intent != null && intent.getSerializableExtra("userAddress") != null){
			userAddress = (UserAdressEntity)intent.getSerializableExtra("userAddress");
		}
		setChildRightTextTitleContent(R.drawable.back_btn,R.string.ok,R.string.purchase_manager_address_title);
		this.mTopTitleLayout.setBackgroundColor(this.getResources().getColor(R.color.purchase_theme_color));
		this.mRightLayout.setOnClickListener(this);
		this.mLeftBtn.setOnClickListener(this);
		initView();
		// Prefill runs after initView so the views already exist.
		if(userAddress != null){
			initData();
		}
	}

	private void initData() {
		nameEdt.setText(userAddress.name);
		phoneEdt.setText(userAddress.phone);
		detailEditText.setText(userAddress.detail);
		// prodetail is the combined region text; checkIsOk requires this view to be non-empty.
		selectCityTv.setText(userAddress.prodetail);
	}
	
	private void initView() {
		nameEdt = (EditText)findViewById(R.id.shopkeeper_NameEdt);
		phoneEdt = (EditText)findViewById(R.id.shopkeeper_phoneEdt);
		detailEditText = (EditText)findViewById(R.id.detail_addressEdt);
		nameEdt.setOnClickListener(this);
		phoneEdt.setOnClickListener(this);
		selectCityTv = (TextView)findViewById(R.id.shopkeeper_select_addressTv);
		hintTv = (TextView)findViewById(R.id.hintTv);
		hintTv.setOnClickListener(this);
		findViewById(R.id.select_city_layout).setOnClickListener(this);
		selectCityTv.setOnClickListener(this);
		findViewById(R.id.ok_btn).setOnClickListener(this);
		// The watcher is attached before initData sets the text, so a prefilled detail swaps the
		// hint for the field.
		detailEditText.addTextChangedListener(textWatcher);
		if(TextUtils.isEmpty(detailEditText.getText())){
			hintTv.setVisibility(View.VISIBLE);
			detailEditText.setVisibility(View.GONE);
		}else{
			hintTv.setVisibility(View.GONE);
			detailEditText.setVisibility(View.VISIBLE);
			setEditTextFocus(detailEditText);
		}
		// While the detail field has focus, name and phone become non-focusable; their click cases
		// in onClick make them focusable again.
		detailEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					nameEdt.clearFocus();
					phoneEdt.clearFocus();
					nameEdt.setFocusable(false);
					phoneEdt.setFocusable(false);
				}
			}
		});
		// The region tree is loaded each time views are set up; its success path then starts the
		// cart count fetch.
		getAddressListFromServer();
	}

	private void setEditTextFocus(EditText mEdittext) {
		mEdittext.setFocusable(true);
    	mEdittext.setFocusableInTouchMode(true);
    	mEdittext.requestFocusFromTouch();
    	mEdittext.requestFocus();
    	mEdittext.findFocus();
	}

	/**
	 * 地理编码
	 */
	private void GeoCode(String city,String address,final boolean isCheckOk) {
		// Destroys the previous GeoCoder, so each search gets a fresh instance and listener.
		if (mGeoCoder != null) {
			mGeoCoder.destroy();
		}
		mGeoCoder = GeoCoder.newInstance();
		OnGetGeoCoderResultListener listener = new OnGetGeoCoderResultListener() {
			// 反地理编码查询结果回调函数
			@Override
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
				
			}

			// 地理编码查询结果回调函数
			@Override
			public void onGetGeoCodeResult(GeoCodeResult result) {
				// A missing or failed result ends the submit with a toast, and nothing is sent.
				if (result == null
						|| result.error != SearchResult.ERRORNO.NO_ERROR) {
					new XZToast(mContext, "抱歉！您选择的地址不合法，请重新选择");
					hideProgressDialog();
					return;
				}
				LatLng latLng = result.getLocation();
				double checkLat = latLng.latitude;
				double checkLng = latLng.longitude;
				double currentMapLat = 0, currentMapLng = 0;
				// The reference point is the map pick when both values are positive, otherwise the
				// stored address; a new address without a map pick is rejected here.
				if(mapLat > 0 && mapLng > 0){
					currentMapLat = mapLat;
					currentMapLng = mapLng;
				}else{
					if (userAddress == null) {
						hideProgressDialog();
						new XZToast(mContext, "您选择的地址有误，请从地图上重新选择");
						return;
					}
					currentMapLat = userAddress.lat;
					currentMapLng = userAddress.lng;
				}
				// Building BigDecimal from String.valueOf subtracts the printed decimal values
				// rather than the raw binary doubles.
				BigDecimal bigDecimalLat = new BigDecimal(String.valueOf(checkLat));
				BigDecimal bigDecimalMapLat = new BigDecimal(
						String.valueOf(currentMapLat));
				double subLat = bigDecimalLat.subtract(bigDecimalMapLat)
						.doubleValue();
				BigDecimal bigDecimalMapLng = new BigDecimal(
						String.valueOf(currentMapLng));
				BigDecimal bigDecimalLng = new BigDecimal(String.valueOf(checkLng));
				double subLng = bigDecimalLng.subtract(bigDecimalMapLng)
						.doubleValue();
				// Sum of absolute degree differences, for example geocoded 30.125,120.300 against
				// a map point 30.100,120.274 gives 0.025 + 0.026 = 0.051, which is above 0.05 and
				// rejected.
				double res = Math.abs(subLat) + Math.abs(subLng);
				if (res > 0.05) {
					hideProgressDialog();
					new XZToast(mContext, "您选择的地址有误，请从地图上重新选择");
					return;
				}
				// These fields were filled by checkIsOk before geocoding started; the choice
				// between create and edit follows userAddress.
				if (!TextUtils.isEmpty(userName)
						&& !TextUtils.isEmpty(userPhone)
						&& !TextUtils.isEmpty(userDetailAddress)) {
					if (userAddress == null) {
						createAddress();
					} else {
						editUserAddress();
					}
				}
			}
		};
		mGeoCoder.setOnGetGeoCodeResultListener(listener);
		// The search is asynchronous; its outcome arrives in the listener above.
		mGeoCoder.geocode(new GeoCodeOption().city(city).address(address));
		// isCheckOk is true on the path after a cart clear, which has already shown the progress
		// dialog.
		if(!isCheckOk)
			showProgressDialog();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// The keyboard is hidden on every click before the view id is dispatched.
		hideKeyboard();
		switch (v.getId()) {
		case R.id.shopkeeper_select_addressTv:
			// The picker opens only once the region list has loaded.
			if (provinces.size() > 0) {
				showAddressDialog();
			}
			break;
		case R.id.hintTv:
		case R.id.select_city_layout:
			Intent intent = new Intent();
			intent.setClass(mContext, LocationActivity.class);
			// Request code 58 is the one matched in onActivityResult to read the map result.
			startActivityForResult(intent, 58);
			break;
		// Restores the focusability that the detail field's focus listener removed.
		case R.id.shopkeeper_NameEdt:
			nameEdt.setFocusable(true);
			nameEdt.setFocusableInTouchMode(true);
			nameEdt.findFocus();
			nameEdt.requestFocus();
			showKeyBoard();
			break;
		case R.id.shopkeeper_phoneEdt:
			phoneEdt.setFocusable(true);
			phoneEdt.setFocusableInTouchMode(true);
			phoneEdt.findFocus();
			phoneEdt.requestFocus();
			showKeyBoard();
			break;
		case R.id.left_btn:
			finish();
			break;
		case R.id.right_layout:
			// The toolbar's right button starts validation and submit.
			checkIsOk(v);
			break;
		default:
			break;
		}
	}

	private void editUserAddress() {
		String uid = Common.getUid(mContext);
		// Without a uid the user is sent to login and no request is made.
		if(TextUtils.isEmpty(uid)){
			hideProgressDialog();
			Intent intent = new Intent();
			intent.setClass(mContext, LoginActivity.class);
			startActivity(intent);
			return;
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", uid);
		map.put("id", userAddress.id);
		map.put("provinceid", provinceid);
		map.put("cityid", cityid);
		map.put("districtid", districtid);
		// Uses the same map-or-stored choice as the geocode check, so the submitted point matches
		// the one that was checked.
		map.put("lat", String.valueOf(mapLat > 0 && mapLng > 0 ? mapLat : userAddress.lat));
		map.put("lng", String.valueOf(mapLat > 0 && mapLng > 0 ? mapLng : userAddress.lng));
		map.put("detail", userDetailAddress);
		map.put("name", userName);
		map.put("phone", userPhone);
		getData(new CallBack<JSONObject>() {
			@Override
			public void onError(VolleyError error) {
				hideProgressDialog();
				new XZToast(mContext, error.errorMsg);
			}
			
			@Override
			public void onComplete(boolean isSuccess, JSONObject json) {
				hideProgressDialog();
				if(!isSuccess)
					return;
				new XZToast(mContext, getResources().getString(R.string.edit_success));
				// Broadcast so that other screens can refresh their address data.
				sendBroadcast(new Intent("com.lovelife.intent.action.ACTION_REFRESH_SHOP_MANAGER"));
				finish();
			}
		}, "https://www.shop-service.example/index.php"+GlobalInterface.PURCHASE_EDIT_ADDRESS, map);
	}
	
	private void createAddress() {
		String uid = Common.getUid(mContext);
		if(TextUtils.isEmpty(uid)){
			hideProgressDialog();
			Intent intent = new Intent();
			intent.setClass(mContext, LoginActivity.class);
			startActivity(intent);
			return;
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", uid);
		map.put("provinceid", provinceid);
		map.put("cityid", cityid);
		map.put("districtid", districtid);
		// Coordinates are sent as-is; the geocode check only reaches this path when both map
		// values are positive.
		map.put("lat", String.valueOf(mapLat));
		map.put("lng", String.valueOf(mapLng));
		map.put("detail", userDetailAddress);
		map.put("name", userName);
		map.put("phone", userPhone);
		getData(new CallBack<JSONObject>() {
			@Override
			public void onError(VolleyError error) {
				hideProgressDialog();
				new XZToast(mContext, error.errorMsg);
			}
			
			@Override
			public void onComplete(boolean isSuccess, JSONObject json) {
				hideProgressDialog();
				if(!isSuccess)
					return;
				new XZToast(mContext, getResources().getString(R.string.create_success));
				sendBroadcast(new Intent("com.lovelife.intent.action.ACTION_REFRESH_SHOP_MANAGER"));
				Intent intent = new Intent();
				// After creating, the user is taken to PurchaseConsumerMainActivity instead of
				// just returning.
				intent.setClass(mContext, PurchaseConsumerMainActivity.class);
				startActivity(intent);
				finish();
			}
		}, "https://www.shop-service.example/index.php"+GlobalInterface.PURCHASE_ADD_ADDRESS, map);
	}
	
	private void showKeyBoard() {
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// toggleSoftInput shows the keyboard when it is hidden.
		inputMethodManager.toggleSoftInput(0,
				InputMethodManager.HIDE_IMPLICIT_ONLY);
	}
	
	private void checkIsOk(View v) {
		// Values are stored in fields because the async geocode listener and request builders read
		// them later.
		userName = nameEdt.getText().toString().trim();
		userPhone = phoneEdt.getText().toString().trim();
		userSelectAddress = selectCityTv.getText().toString().trim();
		userDetailAddress = detailEditText.getText().toString().trim();
		if(TextUtils.isEmpty(userName)){
			new XZToast(mContext, getResources().getString(R.string.purchase_edit_name_error));
			return;
		}
		if(TextUtils.isEmpty(userPhone)){
			new XZToast(mContext, getResources().getString(R.string.purchase_edit_phone_error));
			return;
		}
		if(TextUtils.isEmpty(userSelectAddress)){
			new XZToast(mContext, getResources().getString(R.string.purchase_edit_select_address_error));
			return;
		}
		if(TextUtils.isEmpty(userDetailAddress)){
			new XZToast(mContext, getResources().getString(R.string.purchase_edit_detail_error));
			return;
		}
		// The prompt appears only when the cart has items and an existing address is edited with a
		// region or map pick; a new address, or an edit with neither, goes straight to geocoding.
		if(shopCarNum > 0){
			if (userAddress == null || (TextUtils.isEmpty(currentCity) && mMapInfo == null)) {
				geoCode(false);
				return;
			}
			// Confirming clears the cart, whose success path continues to geocoding; cancelling
			// leaves everything unchanged.
			DialogManager.showSelectGiveFriendsAlertDialog(PurchaseSelectAddressActivity.this,
					mContext, v,"修改地址将删除您采购购物车中的所有商品", "确定", new DialogManager.selectGiveFriendsListener() {
						@Override
						public void selectFriend() {
							DialogManager.dismiss();
							clearShopCar();
						}

						@Override
						public void cancleSelect() {
							DialogManager.dismiss();
						}
					});
		}else{
			geoCode(false);
		}
	}
	
	private void geoCode(boolean isCheckOk){
		// A new address geocodes with the picker's city and county plus the detail text.
		if (userAddress == null) {
			GeoCode(currentCity, currentCounty + userDetailAddress, isCheckOk);
		} else {
			// When editing without a new region pick, the city comes from the stored address: the
			// province if it contains "市", else the city if it contains "市" and is not "市辖区", else
			// null, and the district is used as the address prefix.
			if (TextUtils.isEmpty(currentCity)
					&& TextUtils.isEmpty(currentCounty)) {
				String city = null;
				if (userAddress.province.contains("市")) {
					city = userAddress.province;
				} else if (!userAddress.city.contains("市")
						|| TextUtils.equals(userAddress.city, "市辖区")) {
					city = null;
				} else {
					city = userAddress.city;
				}
				GeoCode(city, userAddress.district + userDetailAddress,
						isCheckOk);
			} else {
				GeoCode(currentCity, currentCounty + userDetailAddress, isCheckOk);
			}
		}
	}
	
	private void clearShopCar() {
		String uid = Common.getUid(mContext);
		// Unlike create and edit, this path shows no progress dialog before the login redirect.
		if(TextUtils.isEmpty(uid)){
			Intent intent = new Intent();
			intent.setClass(mContext, LoginActivity.class);
			startActivity(intent);
			return;
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", uid);
		showProgressDialog();
		getData(new CallBack<JSONObject>() {
			@Override
			public void onError(VolleyError error) {
				hideProgressDialog();
				new XZToast(mContext, error.errorMsg);
			}
			
			@Override
			public void onComplete(boolean isSuccess, JSONObject json) {
				// On failure only the dialog is hidden, and the address is not submitted.
				if (!isSuccess)
					hideProgressDialog();
				else{
					// The cart is now empty; geocode(true) is used because the progress dialog is
					// already visible.
					shopCarNum = 0;
					geoCode(true);
				}
			}
		}, "https://www.shop-service.example/index.php"+GlobalInterface.PURCHASE_CLEAR_SHOP_CAR, map);
	}
	
	private void showAddressDialog() {
		CityPickerDialog dialog = new CityPickerDialog(this, provinces, null,
				null, null, new CityPickerDialog.onCityPickedListener() {

					@Override
					public void onPicked(Province province, City city,
							County county) {
						provinceid = province.getId();
						cityid = city.getId();
						districtid = county.getId();
						// A province name with "市" sets currentCity first, and a city name with
						// "市" other than "市辖区" overrides it, so province "X市" with city "市辖区"
						// leaves currentCity as "X市".
						if (province.getName().contains("市")) {
							currentCity = province.getName();
						}
						if (city.getName().contains("市")
								&& !TextUtils.equals("市辖区", city.getName())) {
							currentCity = city.getName();
						}
						currentCounty = county.getName();
						// The display text joins the names with placeholder city and county names
						// dropped, so "X市" + "市辖区" + "Y区" shows as "X市Y区".
						String addressName = (province == null|| TextUtils.isEmpty(province.getName())) ? "" : province.getName();
						String cityName =  (city == null|| TextUtils.isEmpty(city.getName()))  ? "" : city.getName();
								if(TextUtils.equals("市辖区", cityName) ||
										TextUtils.equals("县", cityName) ||
										TextUtils.equals("省直辖行政单位", cityName))
									cityName = "";
						String countyName = (county == null|| TextUtils.isEmpty(county.getName()))  ? "" : county.getName();
								if(TextUtils.equals("市辖区", countyName))
									countyName = "";
						StringBuilder sb = new StringBuilder();
						sb.append(addressName).append(cityName).append(countyName);
						selectCityTv.setText(sb);
						// A new region clears the old detail text and brings back the hint.
						detailEditText.setText("");
						detailEditText.setVisibility(View.GONE);
						hintTv.setVisibility(View.VISIBLE);
					}
				});
		dialog.show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only OK results for request code 58 from the map screen are handled.
		if(requestCode == 58 && resultCode == RESULT_OK){
			mMapInfo = (MapInfo) data.getSerializableExtra("mapInfo");
			if(mMapInfo != null){
				// Coordinates change only when both are present; otherwise the earlier values are
				// kept.
				if(!TextUtils.isEmpty(mMapInfo.getLat()) && !TextUtils.isEmpty(mMapInfo.getLon())){
					mapLat = Double.parseDouble(mMapInfo.getLat());
					mapLng = Double.parseDouble(mMapInfo.getLon());
				}
				// The map result's street text becomes the detail address, or the hint returns
				// when it has none.
				if(TextUtils.isEmpty(mMapInfo.getAddressStreet())){
					detailEditText.setText("");
					detailEditText.setVisibility(View.GONE);
					hintTv.setVisibility(View.VISIBLE);
				}else{
					detailEditText.setVisibility(View.VISIBLE);
					hintTv.setVisibility(View.GONE);
					detailEditText.setText(mMapInfo.getAddressStreet());
				}
			}
		}
	}
	
	/**
	 * Keeps the hint and the detail field mutually exclusive: the hint shows only while the text
	 * is empty.
	 */
	TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if(detailEditText.getVisibility() == View.GONE){
				detailEditText.setVisibility(View.VISIBLE);
				hintTv.setVisibility(View.GONE);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void afterTextChanged(Editable s) {
			if(s.length() > 0){
				detailEditText.setVisibility(View.VISIBLE);
				hintTv.setVisibility(View.GONE);
			}else{
				detailEditText.setVisibility(View.GONE);
				hintTv.setVisibility(View.VISIBLE);
			}
		}
	};
	
	private void getShopCartCount(){
		String uid = Common.getUid(mContext);
		if(TextUtils.isEmpty(uid)){
			Intent intent = new Intent();
			intent.setClass(mContext, LoginActivity.class);
			startActivity(intent);
			return;
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", uid);
		getData(new CallBack<JSONObject>() {
			@Override
			public void onError(VolleyError error) {
			}
			
			@Override
			public void onComplete(boolean isSuccess, JSONObject json) {
				if(!isSuccess)
					return;
				// The count arrives as a string in "data" and is parsed to int for shopCarNum.
				PurchaseCarCountEntity entity = JSONObject.parseObject(json.getString("data"), PurchaseCarCountEntity.class);
				if(entity != null){
					shopCarNum = Integer.parseInt(entity.cartcount);
				}
			}
		}, "https://www.shop-service.example/index.php"+GlobalInterface.PURCHASE_GET_SHOP_CART, map);
	}
	/**
	 * Message 89 is sent after the region list loads, so the cart count request runs only after
	 * that load succeeds.
	 */
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == 89){
				getShopCartCount();
			}
		};
	};
	private void getAddressListFromServer(){
		String uid = Common.getUid(mContext);
		Map<String, String> map = new HashMap<String, String>();
		// The uid is optional here, unlike the other requests, so the region list loads even when
		// the user is not logged in.
		if(!TextUtils.isEmpty(uid))
			map.put("uid", uid);
		map.put("type", String.valueOf(1));
		showProgressDialog();
		getData(new CallBack<JSONObject>() {
			@Override
			public void onError(VolleyError error) {
				hideProgressDialog();
				new XZToast(mContext, error.errorMsg);
			}
			
			@Override
			public void onComplete(boolean isSuccess, JSONObject json) {
				hideProgressDialog();
				if(!isSuccess) return;
				// The list is cleared before the new data is added, so repeated loads do not
				// duplicate provinces.
				if(provinces != null && provinces.size() > 0){
					provinces.clear();
				}
				List<Province> list = JSONArray.parseArray(json.getString("data"),Province.class);
				if(list != null){
					//remove 市辖区
					for(int i=0;i < list.size();i++){
						// Removes counties named "市辖区" so the picker does not offer them.
						ArrayList<City> cities = list.get(i).getList();
						if(cities != null){
							for(int j = 0;j < cities.size();j++){
								ArrayList<County> countys = cities.get(j).getList();
								if(countys != null){
									for(int k = 0;k <countys.size();k++){
										if(TextUtils.equals(countys.get(k).getName(),"市辖区")){
											countys.remove(k);
										} 
									}
								}
							}
						}
					}
					provinces.addAll(list);
					// The handler message triggers the cart count fetch once the regions are in
					// place.
					Common.sendMsg(mHandler, 89, null);
				}
			}
		}, "https://www.shop-service.example/index.php"+GlobalInterface.GET_PROVICE_CITY_LIST, map);
	}
}
