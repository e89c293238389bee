/*
 * Shows a server-fetched list of entries for the shop id passed in the intent, and lets the user
 * pick one entry, returning its id to the caller. The flow runs from setupViews, which reads the
 * extras, to getMergeDataList, which fills the shared joinMergeList. That list's isMerge flags
 * drive the row buttons, and a confirmation dialog changes the flags. On confirm, the activity
 * sets RESULT_OK with the chosen id as "joinMergeId" and finishes.
 */
package com.ixdelix.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.ixdelix.LoginActivity;
import com.ixdelix.R;
import com.ixdelix.adapter.PurchaseJoinMergeAdapter;
import com.ixdelix.entity.PuechaseShopDetailFareInfo;
import com.ixdelix.entity.PurchaseJoinMergeEntity;
import com.ixdelix.global.Common;
import com.ixdelix.global.GlobalInterface;
import com.ixdelix.listener.ListViewItemListener;
import com.ixdelix.widget.DialogManager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.cynora.framework.BaseListActivity;
import com.cynora.framework.api.CallBack;
import com.cynora.framework.view.XZToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PurchaseJionMergeActivity extends BaseListActivity {

	
	/**
	 * The single list instance handed to the adapter; it is cleared and refilled in place so the
	 * adapter keeps seeing the same object.
	 */
	private List<PurchaseJoinMergeEntity> joinMergeList = new ArrayList<PurchaseJoinMergeEntity>();
	
	private PurchaseJoinMergeAdapter mergeOrderAdapter;

	private PuechaseShopDetailFareInfo fareInfo;
	
	private String shopId;
	
	/**
	 * When non-empty, any fetched entry whose id equals this value starts with isMerge set to 1.
	 */
	private String pindanid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.purchase_join_merge_view);
	}

	@Override
	public void setupViews() {
		super.setupViews();

		setTitleContent(R.drawable.back_btn, 0,  mContext.getResources().getString(R.string.purchase_join_order_title));
	
		mTitleLayout.setBackgroundColor(mContext.getResources().getColor(R.color.purchase_theme_color));
	
		// Extras are read before the first fetch because the request sends shopId as its "id"
		// parameter; a missing extra leaves the field null.
		if (getIntent() != null) {
			shopId = getIntent().getStringExtra("shopId");
			pindanid = getIntent().getStringExtra("pindanid");
			fareInfo = (PuechaseShopDetailFareInfo)getIntent().getSerializableExtra("fareInfo");
		}
		
		getMergeDataList(false);
	}

	//得到拼单合并列表
	private void getMergeDataList(final boolean isLoadMore){
		
		final String uid = Common.getUid(mContext);
		
		// Without a uid the login screen is opened and no request is made, so the list stays as it
		// was.
		if (TextUtils.isEmpty(uid)) {
			
			Intent intent = new Intent();
			intent.setClass(mContext, LoginActivity.class);
			startActivity(intent);
		
			return;
		}

		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("id", shopId);
	
		showProgressDialog();
		
		getListData(isLoadMore, new CallBack<JSONObject>() {

			@Override
			public void onError(VolleyError error) {
				hideProgressDialog();

				new XZToast(mContext, error.errorMsg);
			}

			@Override
			public void onComplete(boolean isSuccess, JSONObject result) {
				
				hideProgressDialog();
				
				if (!isSuccess) {
					return;
				}
				
				// A fresh load replaces the list; a load-more appends to it.
				if (!isLoadMore && joinMergeList.size() > 0) {
					joinMergeList.clear();
				}
				
				// Parses the "data" field; if that yields null, nothing is added, but the view is
				// still refreshed below, so a fresh load shows an empty list.
				List<PurchaseJoinMergeEntity> joinMergeListMonth = JSONArray.parseArray(result.getString("data"), PurchaseJoinMergeEntity.class);
			
				if (joinMergeListMonth != null) {
					
					joinMergeList.addAll(joinMergeListMonth);
				
					// For example, with fetched ids a, b, c and pindanid b, only b gets isMerge 1.
					if (!TextUtils.isEmpty(pindanid)) {
						
						for (int i = 0; i < joinMergeList.size(); i++) {
							
							if (TextUtils.equals(joinMergeList.get(i).id, pindanid)) {
								
								joinMergeList.get(i).isMerge = 1;
							}
							
						}
					}
					
				}
				
				updateListView();
				
			}
		}, "https://www.shop.example/index.php" + GlobalInterface.PURCHASE_GET_MERGE_LIST, params);
		
	}

	
	private ListViewItemListener mListViewItemListener = new ListViewItemListener() {
		
		@Override
		public void onItemBtnLongClick(View view, int position) {
			
		}
		
		@Override
		public void onItemBtnClick(View view, int position) {
			
			switch (view.getId()) {
			case R.id.purchase_joint_order_btn:

					// Picks the dialog type: 0 cancels when this row is already flagged, 2
					// switches when another row is flagged, and 1 adds when no row is flagged.
					if (joinMergeList.get(position).isMerge == 0) {
						
						if (!TextUtils.isEmpty(getMergeId())) {
							
							showSelectDiaglog(view, getResources().getString(R.string.purchase_join_change_merge), position, 2 );
						}else {
							
							showSelectDiaglog(view, getResources().getString(R.string.purchase_join_merge_sure_add), position, 1 );
						}
					}else {
						
						showSelectDiaglog(view, getResources().getString(R.string.purchase_join_merge_sure_cancle), position, 0 );
					}
				
				break;
			}
			
		}
	};

	
	private void updateListView() {

		// The adapter is built once over joinMergeList and fareInfo; later updates only notify it.
		if (mergeOrderAdapter == null) {
			
			mergeOrderAdapter = new PurchaseJoinMergeAdapter(mContext, mListViewItemListener, joinMergeList, fareInfo);
			mListView.setAdapter(mergeOrderAdapter);
		
		} else {
			
			mergeOrderAdapter.notifyDataSetChanged();
		}
	}
	
	
	/**
	 * Returns the id of the last flagged entry, or "" when none is flagged. The click handler
	 * relies on this to choose type 2.
	 */
	private String getMergeId(){
		
		String id = "";
		
		for (int i = 0; i < joinMergeList.size(); i++) {
			
			if (joinMergeList.get(i).isMerge == 1) {
				
				id = joinMergeList.get(i).id;
			}
		}
		
		return id;
	}
	
	
	private void showSelectDiaglog(View view,String message, final int position, final int type ){
		
		DialogManager.showSelectGiveFriendsAlertDialog(this, mContext, view, message, "", new DialogManager.selectGiveFriendsListener() {
			
			@Override
			public void selectFriend() {
				
				DialogManager.dismiss();
				
				if (type == 0) {
					
					joinMergeList.get(position).isMerge = 0;
					updateListView();
					
				}else if(type == 1){
					
					joinMergeList.get(position).isMerge = 1;
					updateListView();
					
				}else if (type == 2) {
					
					// Type 2 clears every flag first, so only the chosen row stays flagged.
					for (int i = 0; i < joinMergeList.size(); i++) {
						
						joinMergeList.get(i).isMerge = 0;
					}
				
					joinMergeList.get(position).isMerge = 1;
					updateListView();
				}

				//回传参数
				Intent intent = new Intent();
				
				// After type 0 the row's flag is 0, so the result carries no joinMergeId extra.
				if (joinMergeList.get(position).isMerge == 1) {
					intent.putExtra("joinMergeId",joinMergeList.get(position).id);
				}
				
				// The result is set before finish() so the calling activity receives it.
				setResult(Activity.RESULT_OK, intent);
				finish();
				
			}
			
			@Override
			public void cancleSelect() {
				
				// Cancelling only closes the dialog; no flags change and the activity stays open.
				DialogManager.dismiss();
				
			}
		} );
	}
	
	@Override
	protected void onRefreshStateChanged(int refreshState,
			PullToRefreshBase refreshView) {

		// State 1 reloads from scratch, state 2 loads more and appends; any other value does
		// nothing.
		if (refreshState == 1) {

			getMergeDataList(false);

		} else if (refreshState == 2) {

			getMergeDataList(true);
		}
	}

	@Override
	public void onClick(View v) {
		
		super.onClick(v);
		
		switch (v.getId()) {
		
		case R.id.leftlayout:

			// Leaving through the title's left area finishes without calling setResult.
			finish();
			
			break;
		}
	}

	
	
}
