/*
 * Lists nearby shops from the shop list endpoint, filtered by a keyword when the user searches. On
 * setup, a one-shot location request records latitude and longitude. getNearlyShopData then posts
 * them with an action code and fills vipShopList, which the adapter reads directly. Search, clear,
 * pull-to-refresh and load-more all call getNearlyShopData again with the stored coordinates and
 * the shared isSearch flag, so the mode set by the last search or clear carries over to refreshes.
 * Tapping a row opens a member or non-member detail screen depending on the shop's is_member
 * value.
 */
package com.ixdelix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.ixdelix.ChangeCityListActivity;
import com.ixdelix.R;
import com.ixdelix.adapter.VipShopListAdapter;
import com.ixdelix.entity.NearlyOpenShopEntity;
import com.ixdelix.global.GlobalInterface;
import com.ixdelix.sortlist.ClearEditText;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.cynora.framework.BaseListActivity;
import com.cynora.framework.api.CallBack;
import com.cynora.framework.util.ToolUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VipShopActivity extends BaseListActivity implements AdapterView.OnItemClickListener {

	/**
	 * Both stay 0 until the first location fix arrives, so a search made before then sends "0.0"
	 * for both coordinates.
	 */
	private double mLat = 0,mLng = 0;
	
	private LocationClient mLocationClient;
	
	private String mLocationCity;
	
	private ClearEditText mSearchEdit;  //搜索
	
	/**
	 * One list instance is shared with the adapter; it is only cleared and refilled, never
	 * replaced, so notifyDataSetChanged shows the new rows.
	 */
	private List<NearlyOpenShopEntity> vipShopList = new ArrayList<NearlyOpenShopEntity>();
	
	private VipShopListAdapter vipShopListAdapter;
	
	private String mInputSerachContent;
	
	/**
	 * Set to true by the IME search action and to false by the clear button; refreshes reuse it to
	 * choose between action 1 and action 2.
	 */
	private boolean isSearch = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vip_shop_search);
	}
	
	@Override
	public void setupViews() {
		super.setupViews();
		setTitleContent(R.drawable.back_btn, 0, mContext.getResources().getString(R.string.vip_title));
		mTitleLayout.setBackgroundColor(mContext.getResources().getColor(R.color.new_top_title_color));
		
		initClearEditText();
		
		mListView.setOnItemClickListener(this);
		
		getLocationData(isSearch);
	}
	
	private TextView.OnEditorActionListener mEditActionLister = new TextView.OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			/*判断是否是搜索键*/
            if(actionId == EditorInfo.IME_ACTION_SEARCH){
  	           hideKeyboard();
			   mInputSerachContent = mSearchEdit.getText().toString();
			   
  	           isSearch = true;
  	           // A search replaces the current rows (isMore false) and reuses the coordinates from
  	           // the last fix.
  	           getNearlyShopData(mLat + "", mLng + "", false, isSearch);
  	           return true;
            } else {
				return false;
			}
		}
	};
	
	private void initClearEditText() {
		/*搜索的EditText*/
		mSearchEdit = (ClearEditText) findViewById(R.id.vip_shop_search_edt);
		mSearchEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		mSearchEdit.setSingleLine(true);
		mSearchEdit.setInputType(InputType.TYPE_CLASS_TEXT);
		mSearchEdit.setOnEditorActionListener(mEditActionLister);
		mSearchEdit.setOnClearClickLister(onClick);
	}
	ClearEditText.OnClearClick onClick = new ClearEditText.OnClearClick() {
		
		@Override
		public void onClearListener() {
			// Only the flag is reset; the old keyword stays in mInputSerachContent but is not sent
			// while isSearch is false.
			isSearch = false;
			getNearlyShopData(mLat + "", mLng + "", false, isSearch);
		}
	};
	
	private void getLocationData(final boolean isRe) {
		showProgressDialog("正在加载，请稍后...");
		
		// A client is created only when none is pending, so repeated calls while waiting do not
		// start a second request; the callback stops and nulls it after the first result.
		if(mLocationClient==null){
			mLocationClient = ToolUtil.getLocation(mContext, new BDLocationListener() {

				@Override
				public void onReceiveLocation(BDLocation location) {
					// Without a fix, the user is sent to choose a city and no list request is
					// made.
					if(location==null){
						hideProgressDialog();
						Intent intent = new Intent();
						intent.setClass(mContext, ChangeCityListActivity.class);
						startActivity(intent);
					}else{
						mLat = location.getLatitude();
						mLng = location.getLongitude();
						mLocationCity = location.getCity();
						
						Log.e("LoveLift::", mLat + "----weidu:" + mLng);
						// isRe carries the search mode into the first request; setupViews passes
						// false, so the first load is the plain list.
						getNearlyShopData(mLat+"" , mLng+"", false, isRe);
					}
					if(mLocationClient!=null){
						mLocationClient.stop();
						mLocationClient = null;
					}
				}
			});
		}
		
	}

	@Override
	protected void onDestroy() {
		// Stops a location request that is still waiting, so its callback cannot run after the
		// screen is gone.
		if (mLocationClient != null) {
			mLocationClient.stop();
			mLocationClient = null;
		}
		super.onDestroy();
	}
	
	private void getNearlyShopData(String lat, String lng, boolean isMore, boolean is_search) {
		// Action 1 requests the plain nearby list and action 2 a keyword search.
		int action = 1;
		if(is_search){
			action =2;
		}else{
			action = 1;
		}
		
		Map<String, String> params = new HashMap<String, String>();
		// The coordinates come from doubles, so they are not empty here; for example, 0 becomes
		// "0.0" and is still sent.
		if (!TextUtils.isEmpty(lat)) {
			params.put("lat", lat);
		}
		if (!TextUtils.isEmpty(lng)) {
			params.put("lng", lng);
		}

		params.put("action", String.valueOf(action));
		
		// The keyword is sent only in search mode and only when the box held text at the moment
		// search was pressed.
		if (is_search && !TextUtils.isEmpty(mInputSerachContent))
			params.put("search", mInputSerachContent);
		
		if (is_search) {
			// Only searches open the dialog here; the first load already has the one opened by
			// getLocationData.
			showProgressDialog();
		}

		getListData(isMore, new CallBack<JSONObject>() {

			@Override
			public void onError(VolleyError e) {
				hideProgressDialog();
			}

			@Override
			public void onComplete(boolean isSucess, JSONObject obj) {
				hideProgressDialog();
				Log.e("loveLife::", obj.getString("data"));
				if (!isSucess) {
					return;
				}
				List<NearlyOpenShopEntity> nearlyOpenShopList = JSONObject
						.parseArray(obj.getString("data"), NearlyOpenShopEntity.class);

				// A refresh or search (isMore false) drops the old rows before adding the new
				// ones, while load-more (isMore true) appends to them.
				if (!isMore && null != vipShopList && vipShopList.size() > 0) {
					vipShopList.clear();
				}

				if (nearlyOpenShopList != null) {
					vipShopList.addAll(nearlyOpenShopList);
				}

				updateListView();
			}

		}, "https://www.shop-host.example/index.php" + GlobalInterface.NEARLY_SHOP_LIST, params);
	}
	
	private void updateListView() {
		// The adapter is created on the first response and bound to vipShopList; later responses
		// only notify it.
		if(vipShopListAdapter!=null){
			vipShopListAdapter.notifyDataSetChanged();
		}else{
			vipShopListAdapter = new VipShopListAdapter(mContext, vipShopList);
			mListView.setAdapter(vipShopListAdapter);
		}
	}
	
	@Override
	protected void onRefreshStateChanged(int refreshState,
			PullToRefreshBase refreshView) {
		// 1: 下拉刷新, 2: 上拉加载更多
		if (refreshState == 1) {
			// Both branches keep isSearch, so refreshing after a search repeats the search with
			// the same keyword.
			getNearlyShopData(mLat + "", mLng + "", false,isSearch);
		} else if (refreshState == 2) {
			getNearlyShopData(mLat + "", mLng + "", true,isSearch);
		}
	}

	@Override
	public void onClick(View v) {
		hideKeyboard();
		
		switch (v.getId()) {
		case R.id.leftlayout:
			finish();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The click position is one higher than the list index, so position 1 reads the first
		// shop.
		NearlyOpenShopEntity entity = vipShopList.get(position - 1);
		Intent intent = new Intent();
		// VipShopDetailActivity reads these extras as the shop id and the name shown in its title.
		intent.putExtra("id", entity.id);
		intent.putExtra("shopName", entity.name);
		if(entity.is_member==1){
			intent.setClass(mContext, VipShopDetailActivity.class);
		}else{
			intent.setClass(mContext, NearlyShopDetailActivity.class);
		}
		
		startActivity(intent);
	}

}
