/*
 * Lists the user's collected supply entries for the current community in a pull-to-refresh
 * ListView. loadData asks for one batch, replacing the list on refresh or appending on load-more,
 * and updateListView creates the adapter once and notifies it afterwards. Tapping a row opens
 * SupplyDetailActivity for entries of type 0.
 */
package com.ixdelix;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.ixdelix.adapter.SupplyAdapter;
import com.ixdelix.entity.CommunityEntity;
import com.ixdelix.entity.SupplyEntity;
import com.ixdelix.global.Common;
import com.ixdelix.global.GlobalInterface;
import com.ixdelix.widget.MMAlert;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.cynora.framework.BaseListActivity;
import com.cynora.framework.api.CallBack;
import com.cynora.framework.view.XZToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyCollectionActivity extends BaseListActivity implements AdapterView.OnItemClickListener{

	private CommunityEntity communityEntity;
	
	/**
	 * Community id from the stored community entity; it stays 0 when none is stored, which blocks
	 * every load.
	 */
	private int mCid;
	private int mCateid;
	
	private List<SupplyEntity> mList = new ArrayList<SupplyEntity>();
	private SupplyAdapter mAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.collection_view);
	}
	
	@Override
	public void setupViews() {
		super.setupViews();
		communityEntity = Common.getCommunity(mContext);
		if(communityEntity != null && communityEntity.community != null) {
			mCid = communityEntity.community.id;
		}
		setTitleContent(R.drawable.back_btn, R.drawable.filter_icon, "我收藏的");
		mTitleLayout.setBackgroundColor(mContext.getResources().getColor(R.color.new_top_title_color));
		mTitleLayout.findViewById(R.id.right_btn).setOnClickListener(this);
		mListView.setOnItemClickListener(this);
		// The first load replaces the list.
		loadData(false);
	}
	
	
	private void loadData(final boolean isUpdate) {
		// With no community selected, only a toast is shown and no request is sent.
		if(mCid == 0) {
			new XZToast(mContext, "请选择社区");
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		String uid = Common.getUid(mContext);
		// uid is sent only when someone is signed in; the other filters are fixed values.
		if(!TextUtils.isEmpty(uid)) {
			params.put("uid", uid);
		}
		params.put("action", "1");
		params.put("type", "0");
		params.put("cid", String.valueOf(mCid));
		showProgressDialog();
		getListData(isUpdate, new CallBack<JSONObject>() {

			@Override
			public void onError(VolleyError error) {
				hideProgressDialog();
			}

			@Override
			public void onComplete(boolean success, final JSONObject jsonObject) {
				hideProgressDialog();
				if(!success) return;
				Log.e("activity_array", jsonObject.toString());
				List<SupplyEntity> lists = JSONArray.parseArray(jsonObject.getString("data"), SupplyEntity.class);
						// A load-more (isUpdate true) keeps the existing rows and appends, while a
						// refresh clears them first.
						if(!isUpdate && mList != null && mList.size() > 0) {
							mList.clear();
						}
						if(lists != null && lists.size() > 0) {
							mList.addAll(lists);
						}
						updateListView();
			}
		}, "https://www.service-host.example/index.php" + GlobalInterface.MARKETLISTS, params);

	}
	
	/**
	 * The adapter wraps mList itself, so after the first call only a notify is needed.
	 */
	private void updateListView() {
		if(mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}else {
			mAdapter = new SupplyAdapter(mContext, mList);
			mListView.setAdapter(mAdapter);
		}
	}
	
	@Override
	public void onClick(View view) {
		super.onClick(view);
		hideKeyboard();
		int id = view.getId();
		if (id == R.id.leftlayout) {
			finish();
		}else if(id == R.id.right_btn) {
			showFilterDialog();
		}
	}
	
	@Override
	protected void onRefreshStateChanged(int refreshState,
			PullToRefreshBase refreshView) {
		// 1：下拉刷新，2：上拉加载
		if (refreshState == 1) {
			// State 1, pull-down, reloads from scratch; state 2, pull-up, appends.
			loadData(false);
		}else if(refreshState == 2) {
			loadData(true);
		}
	}
	
	
	private void showFilterDialog() {
		MMAlert.showAlert(mContext, "", new String[]{"商品", "商铺", "活动", "供给", "需求", "动态"}, null, new MMAlert.OnAlertSelectId() {
			
			@Override
			public void onClick(int whichButton) {
				
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// ListView positions are one higher than mList indexes: a tap on position 1 opens
		// mList[0], and position 0 or a position past the list end is ignored.
		position = position - 1;
		if(position>=0 && position<mList.size()){
			if(mList.get(position).type == 0){// 只有 type 为 0 的条目进入详情
				Intent intent = new Intent();
				intent.setClass(mContext, SupplyDetailActivity.class);
				intent.putExtra("supplyId", mList.get(position).id);
				intent.putExtra("type", mList.get(position).type);
				startActivity(intent);
			}
		}
	}

}
