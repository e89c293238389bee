/*
 * A list fragment meant for nearby shops: it can resolve the device location and request the
 * nearby-shop endpoint with those coordinates. setupViews binds mAdapter to the inherited list
 * view. getLocationData starts one location client; a fix stores latitude, longitude and city and
 * calls getNearlyShopData, while a null fix opens city selection. The request's completion only
 * hides the progress dialog and logs the response; refresh-state changes and clicks add nothing
 * beyond the base class.
 */
package com.ixdelix.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.ixdelix.ChangeCityListActivity;
import com.ixdelix.R;
import com.ixdelix.adapter.GoodsEvaluationAdapter;
import com.ixdelix.entity.NearlyShopEntity;
import com.ixdelix.global.GlobalInterface;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.cynora.framework.BaseListFragment;
import com.cynora.framework.api.CallBack;
import com.cynora.framework.util.ToolUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoodsEnaluationFragment extends BaseListFragment{

	private View mView;
	private Button mOpenShopBtn;
	private Intent intent;
	private int mWidth = 0;
	private String mLocationCity;
	private LocationClient mLocationClient;
	private GoodsEvaluationAdapter mAdapter;
	private ArrayList<NearlyShopEntity> nearlyShopLit;
	private int mItemWidth = 0;

	private List<String> mMenuList = new ArrayList<String>();
	
	double mLat = 0;
	double mLng = 0;
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		 // The root is inflated once and reused, detached from any earlier parent because a view
		 // can have only one.
		 if (mView != null) {
			 ViewGroup parent = (ViewGroup) mView.getParent();
			 if (parent != null)
				 parent.removeView(mView);
		 } else {
			 mView = inflater.inflate(R.layout.fragment_goods_evaluation, container, false);
		 }
		 intent = new Intent();
		 return mView;
	}
	@Override
	public void setupViews(View view) {
		 super.setupViews(view);
		 initView();
	}

	private void initView(){
		
		mListView.setAdapter(mAdapter);
	}

	private void getLocationData() {
		// A client is started only when none is running; after any callback it is stopped and
		// cleared so a later call can start again.
		if (mLocationClient == null) {
			mLocationClient = ToolUtil.getLocation(mContext,new BDLocationListener() {
				@Override
				public void onReceiveLocation(BDLocation location) {
					if (location == null) { // 获取不到定位选择城市
						Intent intent = new Intent();
						intent.setClass(mContext, ChangeCityListActivity.class);  
						startActivity(intent);
					} else {
						mLat = location.getLatitude();
						// Coordinates are kept as doubles and turned into decimal strings by
						// concatenation with "" when requested.
						mLng = location.getLongitude();
						mLocationCity = location.getCity();
						Log.e("LoveLift::", mLat+"----weidu:"+mLng);
						// 获取数据
						getNearlyShopData("" + mLat, "" + mLng);
					}
					if (mLocationClient != null) {
					    mLocationClient.stop();
					    mLocationClient = null;
					}
				}
			});
		}
	}

	@Override
	public void onDestroy() {
		// Stops a location request still pending when the fragment is destroyed.
		if (mLocationClient != null) {
			mLocationClient.stop();
			mLocationClient = null;
		}
		super.onDestroy();
	}
	
	private void getNearlyShopData(String lat,String lon) {
		// The dialog is hidden again in both callbacks.
		showProgressDialog();
		Map<String, String> params = new HashMap<String, String>();
		// Each coordinate is sent only when non-empty; strings built from doubles are never empty,
		// so both are sent from the location path.
		if (!TextUtils.isEmpty(lat)) {
			params.put("lat", lat);
		}
		if (!TextUtils.isEmpty(lon)) {
			params.put("lng", lon);
		}
		getData(new CallBack<JSONObject>() {
			@Override
			public void onError(VolleyError errorCode) {
				hideProgressDialog();
				
			}
			@Override
			public void onComplete(boolean boo, JSONObject json) {
				// The response is logged before success is checked.
				hideProgressDialog();
				Log.e("loveLife::", json.toJSONString());
				if (!boo) {
					return;
				}
			}
		}, "https://www.app-server.example/index.php" + GlobalInterface.NEARLY_SHOP_LIST, params);
	}
	@Override
	protected void onRefreshStateChanged(int state, PullToRefreshBase refreshView) {
		
	}
	
	@Override
	public void onClick(View v) {
		super .onClick(v);
	}
}
