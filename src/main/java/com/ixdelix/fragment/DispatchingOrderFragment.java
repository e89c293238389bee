/*
 * Lists delivery orders for the logged-in user, filtered by the status given as the fragment's
 * type argument. Orders load once on setup, again on pull-to-refresh and on a reload broadcast,
 * and each callback clears or extends the shared mVipList before refreshing the adapter. Tapping a
 * row opens MerchantOrderDetailActivity for that order with type 3.
 */
package com.ixdelix.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.ixdelix.R;
import com.ixdelix.activity.MerchantOrderDetailActivity;
import com.ixdelix.adapter.DispatchingOrderListAdapter;
import com.ixdelix.entity.DispatchingDetail;
import com.ixdelix.global.Common;
import com.ixdelix.global.GlobalInterface;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.cynora.framework.BaseListFragment;
import com.cynora.framework.api.CallBack;
import com.cynora.framework.view.XZToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DispatchingOrderFragment extends BaseListFragment implements AdapterView.OnItemClickListener{

	private DispatchingOrderListAdapter mAdapter;
	/**
	 * Backing list shared by the adapter and the click handler; fresh loads clear it in place so
	 * the adapter keeps the same object.
	 */
	private List<DispatchingDetail> mVipList = new ArrayList<DispatchingDetail>();

	@Override
	public void setupViews(View view) {
		super.setupViews(view);
		mListView.setDivider(null);
		mListView.setCacheColorHint(getResources().getColor(R.color.transparent));
		mListView.setOnItemClickListener(this);
		
		// The receiver registered here is unregistered in onDestroyView; each matching broadcast
		// triggers a fresh reload.
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("com.xizuelife.intent.action.action_dispatchingorder");
		mContext.registerReceiver(mReceiver, mFilter);
		
		getData(false);
	}
	
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent == null)
				return ;
			String action = intent.getAction();
			if(TextUtils.isEmpty(action))
				return ;
			if(action.equals("com.xizuelife.intent.action.action_dispatchingorder")){
				getData(false);
			}
			
		}
	};
	@Override
	public void onClick(View view) {
		super.onClick(view);

	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.dispatching_fragment, container, false);
	}

	@Override
	public void onDestroyView() {
		mContext.unregisterReceiver(mReceiver);
		super.onDestroyView();
	}
	
	private void getData(final boolean isLoadMore) {

		String uid = Common.getUid(mContext);
		
		// Without a uid, a toast is shown and no request is made.
		if(TextUtils.isEmpty(uid)){
 			new XZToast(mContext, "用户不存在");
 			return ;
		}

		Map<String, String> map = new HashMap<String, String>();
		if (!TextUtils.isEmpty(uid))
			map.put("uid", uid);
		// The tab's type is the status asked for: 1 the orders to deliver, 0 all.
		map.put("status", String.valueOf(getArguments().getInt("type")));
		// A dialog is shown for every load, and both the error and the completion callbacks hide
		// it.
		showProgressDialog();
		getListData(isLoadMore, new CallBack<JSONObject>() {

			@Override
			public void onError(VolleyError e) {
				hideProgressDialog();
			}

			@Override
			public void onComplete(boolean bSucc, JSONObject response) {
				hideProgressDialog();
				if (!bSucc)
					return;
				response.getString("data");
				List<DispatchingDetail> list = JSONObject.parseArray(response.getString("data"), DispatchingDetail.class);

				// A fresh load replaces the orders and load-more appends; an empty fresh result
				// leaves the list empty.
				if (isLoadMore == false)
					mVipList.clear();

				if (list != null && list.size() != 0)
					mVipList.addAll(list);

				updateListView();
			}
		}, "https://www.appserver.example/index.php" + GlobalInterface.LOGISTICSORDER, map);
	}
	
	private void updateListView() {
		if(mAdapter != null){
			mAdapter.notifyDataSetChanged();
		}else{
			mAdapter = new DispatchingOrderListAdapter(mContext, mVipList);
			mListView.setAdapter(mAdapter);
		}
	}

	@Override
	protected void onRefreshStateChanged(int refreshState, PullToRefreshBase refreshView) {
		// State 1 reloads from scratch and state 2 loads more; any other state is ignored.
		if (refreshState == 1) {
			
			getData(false);
		} else if (refreshState == 2) {

			getData(true);
		}
	}
	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Positions are offset by one, so position 1 opens mVipList index 0; out-of-range
			// positions do nothing.
			int selection = position - 1;
			if (selection >= 0 && selection < mVipList.size()) {
				
				Intent intent = new Intent(mContext, MerchantOrderDetailActivity.class);
				intent.putExtra("orderId", mVipList.get(selection).order_id);
				intent.putExtra("type", 3);
				startActivity(intent);
			}
	}
}
