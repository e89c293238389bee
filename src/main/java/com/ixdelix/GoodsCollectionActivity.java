/*
 * Shows the goods a shop offers for exchange and lets the signed-in user claim one. setupViews
 * reads the shop id from the launching intent and calls getData, whose response fills mVipList;
 * updateListView then builds or refreshes the adapter over that same list. Pull gestures call
 * getData again to replace or append, and the adapter's item button reports back through listener,
 * which posts the claim and reloads the list when the reply arrives.
 */
package com.ixdelix;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.ixdelix.adapter.GoodsCollectionListAdapter;
import com.ixdelix.entity.AppState;
import com.ixdelix.entity.ExchangeGoods;
import com.ixdelix.global.Common;
import com.ixdelix.global.GlobalInterface;
import com.ixdelix.listener.ExChangeListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.cynora.framework.api.CallBack;
import com.cynora.framework.view.XZToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 商家兑换列表
 * 
 */
public class GoodsCollectionActivity extends PhotoListActivity implements
		AdapterView.OnItemClickListener {
	/**
	 * Shop whose goods are listed; 0 when the intent carries no "shop_id", in which case getData
	 * shows a toast and sends nothing.
	 */
	private int mShopId; 
	/**
	 * Backing list shared with the adapter by reference, so it is cleared and refilled in place
	 * rather than replaced.
	 */
	private List<ExchangeGoods> mVipList = new ArrayList<ExchangeGoods>();
	private GoodsCollectionListAdapter mAdapter; 
 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goods_collection);
	}

	@Override
	public void setupViews() {
		super.setupViews();
		setTitleLayout("商品领取");

		Intent intent = this.getIntent();

		mShopId = intent.getIntExtra("shop_id", 0); 

		mListView.setDivider(null);
		mListView.setOnItemClickListener(this);
		getData(false);

	}
	/**
	 * Requires a logged-in uid and a nonzero shop id before any request is sent. loadMore false
	 * empties mVipList before adding the response, while true appends to what is already shown; an
	 * empty or missing data array leaves the list cleared or unchanged but still refreshes the
	 * view.
	 */
	private void getData(boolean loadMore){
		String uid = Common.getUid(mContext);

		if (TextUtils.isEmpty(uid)) { 
			new XZToast(mContext, "请登录");
			return;
		}
		if(mShopId==0){
			new XZToast(mContext, "该店铺不存在");
			return;
		}
		Map<String, String> params = new HashMap<String, String>(); 
		params.put("uid", uid);
		params.put("id", String.valueOf(mShopId));
		showProgressDialog();
		getListData(loadMore, new CallBack<JSONObject>() {

			@Override
			public void onError(VolleyError error) {
				hideProgressDialog();
			}

			@Override
			public void onComplete(boolean success, JSONObject t) {
				hideProgressDialog();
				if (!success) {
					return;
				}

				List<ExchangeGoods> list = JSONArray.parseArray(
						t.getString("data"),
						ExchangeGoods.class);
				if(!loadMore){
					mVipList.clear();
				}
				if (list != null && list.size() != 0) {
					mVipList.addAll(list);
				}
				updateListView();
			}
		}, "https://www.server.example/index.php" + GlobalInterface.EXCHANGEGOODS,
				 params);
	}
	
	/**
	 * The adapter is created on the first successful load and reused afterwards; listener is a
	 * field set at construction, so it is ready by then.
	 */
	private void updateListView(){
		if(mAdapter!=null){
			mAdapter.notifyDataSetChanged();
		}else{
			mAdapter = new GoodsCollectionListAdapter(mContext, mVipList, listener);
			mListView.setAdapter(mAdapter);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.leftlayout) {
			finish();
		} 
	}

	@Override
	protected void onRefreshStateChanged(int availableNum,
			PullToRefreshBase refreshView) {

		// 1: pulled down to refresh, 2: pulled up to load more
		if (availableNum == 1) {
			getData(false);
		} else if (availableNum == 2) {
			getData(true);
		}
	}

	ExChangeListener listener = new ExChangeListener() {
		@Override
		public void onItemBtnClick(View view, int position, String phone) {
			if (TextUtils.isEmpty(phone)) {
				new XZToast(mContext, "请输入手机号");
				return;
			}
			String uid = Common.getUid(mContext);

			if (TextUtils.isEmpty(uid)) {
				new XZToast(mContext, "该用户不存在");
				return;
			}
			
			// position indexes mVipList directly, so the adapter must report positions in the same
			// order as the list it was given.
			int shopid =  mVipList.get(position).shopid;
			int id =  mVipList.get(position).id;
			if(shopid==0){
				new XZToast(mContext, "该店铺不存在");
				return;
			}
			if(id==0){
				new XZToast(mContext, "该商品不存在");
				return;
			}
			Map<String, String> params = new HashMap<String, String>();
			params.put("uid", uid);
			params.put("id", String.valueOf(shopid));
			params.put("e_goods_id", String.valueOf(id));
			params.put("phone", phone);
			showProgressDialog();
			// This call goes to the inherited request method that takes a callback, not to the
			// private getData(boolean) above.
			getData(new CallBack<JSONObject>() {

				@Override
				public void onError(VolleyError error) {
					hideProgressDialog();
					new XZToast(mContext, error.errorMsg);
				}

				@Override
				public void onComplete(boolean success, JSONObject t) {
					hideProgressDialog();
					if (!success) {
						return;
					}
					AppState state = t.getObject("state",
							AppState.class);
					if(state==null){
						new XZToast(mContext, "提交数据失败");
						return;
					}
					String errorMsg = state.errorMsg;
					// A server message wins; without one, code 0 is read as success and any other
					// code as failure.
					if(TextUtils.isEmpty(errorMsg)){
						if(state.code==0){
							errorMsg = "兑换成功";
						}else{
							errorMsg = "兑换失败";
						}
					} 
					new XZToast(mContext, errorMsg);
					// Reloads with loadMore false so the list is replaced and reflects the claim.
					getData(false); 
				}

			}, "https://www.server.example/index.php" + GlobalInterface.EXCHANGE,
					 params);
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Row taps only show a toast; no screen is opened.
		new XZToast(mContext, "调整到商品详情页面");
	}

	

}
