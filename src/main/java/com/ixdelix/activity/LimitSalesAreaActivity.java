/*
 * Shows the regions where one product's sales are limited, loaded from the server for the goods id
 * passed in the launching intent. setupViews reads that id and starts the first load only when it
 * is non-empty. Pull-down and pull-up gestures reload through the same request. Each successful
 * response is parsed into goodsSalesAreaList, which the adapter renders; a refresh replaces its
 * rows while a load-more appends to them.
 */
package com.ixdelix.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.baidu.location.LocationClient;
import com.ixdelix.R;
import com.ixdelix.adapter.GoodsSalesAreaAdapter;
import com.ixdelix.entity.GoodsSalesAreaEntity;
import com.ixdelix.global.GlobalInterface;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.cynora.framework.BaseListActivity;
import com.cynora.framework.api.CallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LimitSalesAreaActivity extends BaseListActivity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.limit_sales_area);
	}
	
	double mLat = 0.00;
	double mLng = 0.00;
	private LocationClient mLocationClient;
	private GoodsSalesAreaAdapter salesAdapter;
	private String mLocationCity;
	private String goodsId;  // 商品id
	/**
	 * The same list object is given to the adapter on first use and afterwards is only cleared or
	 * appended to, never reassigned.
	 */
	private List<GoodsSalesAreaEntity> goodsSalesAreaList = new ArrayList<GoodsSalesAreaEntity>();
	
	@Override
	public void setupViews() {
		super.setupViews();
		goodsId = getIntent().getStringExtra("goodsId");
		setTitleContent(R.drawable.back_btn, 0, mContext.getResources().getString(R.string.limit_sales_area));
		mTitleLayout.setBackgroundColor(mContext.getResources().getColor(R.color.new_top_title_color));
		if(!TextUtils.isEmpty(goodsId)){
			getLimitSalesAreaList(false);
		}
	
	}
	//刷新视图
	private void updateListView() {
		// The adapter is created on the first successful load; later loads only notify it, because
		// the list it was given is still the one being changed.
		if(salesAdapter==null){
			salesAdapter = new GoodsSalesAreaAdapter(mContext, goodsSalesAreaList);
			mListView.setAdapter(salesAdapter);
		}else{
			salesAdapter.notifyDataSetChanged();
		}
	}
	//从服务器请求限售区域数据
	private void getLimitSalesAreaList(final boolean isLoadmore) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", goodsId);
		showProgressDialog();
		getListData(isLoadmore, new CallBack<JSONObject>(){

			@Override
			public void onComplete(boolean success, JSONObject t) {
				hideProgressDialog();
				if(!success){
					 return;
				}
				// A refresh (isLoadmore false) drops the old rows first, so pull-down replaces the
				// list; a load-more keeps them and appends the new page. A failed response returns
				// above and leaves the list untouched.
				if(!isLoadmore && goodsSalesAreaList!=null && goodsSalesAreaList.size()>0){
					goodsSalesAreaList.clear();
				}
				// The "data" field is parsed as a JSON array of entities; a null result adds
				// nothing, but the view is still refreshed.
				List<GoodsSalesAreaEntity> list = JSONArray.parseArray(t.getString("data"), GoodsSalesAreaEntity.class);
				if(list != null){
					goodsSalesAreaList.addAll(list);
				}
				updateListView();
			}

			@Override
			public void onError(VolleyError error) {
				hideProgressDialog();
			}
			
		}, "https://www.market.example/index.php"+GlobalInterface.GET_GOODS_SALES_AREA, params);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		hideKeyboard();
		int tmpId = v.getId();
		if(tmpId == R.id.leftlayout){
			finish();
		}
		
	}
	@Override
	protected void onRefreshStateChanged(int id, PullToRefreshBase refreshView) {
		// 1: 下拉刷新, 2: 上拉加载更多
		if(id == 1){
			getLimitSalesAreaList(false);
		}else if(id == 2){
			getLimitSalesAreaList(true); 
		}
	}
}
