/*
 * Shows the activities the current user has joined in the community stored through Common.
 * setupViews builds the title bar, reads the community id and makes the first load. Each load
 * sends uid, action and cid through getListData and puts the parsed "data" array into mList, which
 * the adapter displays. A pull-to-refresh, or a RESULT_OK return under
 * CREATE_ACTIVITY_REQUEST_CODE, replaces the list. A pull-to-load-more appends to it, and tapping
 * a row opens ActivityFirstDetailActivity with that row's id.
 */
package com.ixdelix;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.ixdelix.adapter.ActivityAdapter;
import com.ixdelix.entity.ActivityEntity;
import com.ixdelix.entity.CommunityEntity;
import com.ixdelix.global.Common;
import com.ixdelix.global.GlobalInterface;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.cynora.framework.BaseListActivity;
import com.cynora.framework.api.CallBack;
import com.cynora.framework.view.XZToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyJoinCommunityActivity extends BaseListActivity implements AdapterView.OnItemClickListener {
	/**
	 * Request code checked in onActivityResult: a RESULT_OK result under it reloads the list from
	 * scratch rather than appending.
	 */
	public static int CREATE_ACTIVITY_REQUEST_CODE = 0x00001001;
	
	/**
	 * The same list instance is handed to the adapter in updateListView, so later loads change
	 * this list and only notify the adapter.
	 */
	private List<ActivityEntity> mList = new ArrayList<ActivityEntity>();
	private ActivityAdapter mAdapter;
	
	private CommunityEntity communityEntity;
	/**
	 * Stays 0 when no community is stored; loadData reads 0 as "no community" and shows a toast
	 * instead of sending a request.
	 */
	private int mCid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment);
	}

	@Override
	public void setupViews() {
		super.setupViews();
		
		// This must run before the next lines, because setTitleContents is what assigns
		// mTitleLayout and mLeftBtn.
		setTitleContents(R.drawable.back_btn, 0, "我参加的活动");
		
		mTitleLayout.setBackgroundColor(mContext.getResources().getColor(R.color.new_top_title_color)); 
		mLeftBtn.setOnClickListener(this);
		findViewById(R.id.bottom_layout).setVisibility(View.GONE);
		
		communityEntity = Common.getCommunity(mContext);
		if (communityEntity != null && communityEntity.community != null) {
			mCid = communityEntity.community.id;
		}
		mListView.setDivider(null);
		mListView.setOnItemClickListener(this);
		loadData(false);
	}
	
	/**
	 * With isLoadMore false, the existing rows are dropped before the new page is added; with
	 * true, the new rows go after the existing ones.
	 */
	private void loadData(final boolean isLoadMore) {
		if (mCid == 0) {
			new XZToast(mContext, "请选择社区");
			return;
		}
		Map<String, String> mparams = new HashMap<String, String>();
		String uid = Common.getUid(mContext);
		if (!TextUtils.isEmpty(uid)) {
			mparams.put("uid", uid);
		}
		mparams.put("action", "1");
		mparams.put("cid", String.valueOf(mCid));
		showProgressDialog();
		getListData(isLoadMore, new CallBack<JSONObject>() {

			@Override
			public void onError(VolleyError error) {
				hideProgressDialog();
			}

			@Override
			public void onComplete(boolean isSuccess, JSONObject jo) {
				hideProgressDialog();
				if (!isSuccess) {
					return;
				}
				Log.e("activity_array", jo.toString());
				List<ActivityEntity> tempList = JSONArray.parseArray(jo.getString("data"), ActivityEntity.class);
				// The old rows are cleared only after a successful response, so a failed refresh
				// leaves the current list on screen.
				if (!isLoadMore) {
					if (mList != null && mList.size() > 0) {
						mList.clear();
					}
				} 
				// A missing or empty "data" array adds nothing, but the view is still refreshed,
				// so a successful empty refresh shows an empty list.
				if (tempList != null && tempList.size() > 0) {
					mList.addAll(tempList);
				} 
				updateListView();
			}
		}, "https://www.app.example/index.php" + GlobalInterface.ACTIVITYLISTS, mparams);
		
		
	}
	
	/**
	 * The first call creates the adapter and attaches it; every later call only notifies it.
	 */
	private void updateListView() {
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		} else {
			mAdapter = new ActivityAdapter(mContext, mList);
			mListView.setAdapter(mAdapter);
		}
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		hideKeyboard();
		switch (view.getId()) {
		case R.id.left_btn:
		case R.id.left_icon:
			finish();
			break;
		}
	}

	@Override
	protected void onRefreshStateChanged(int refreshState,
			PullToRefreshBase refreshView) {
		// 1: pull to refresh, 2: pull to load more
		if(refreshState == 1) {
			loadData(false);
		}else if(refreshState == 2) {
			loadData(true);
		}
	}
	
	protected LinearLayout mCenterLayout;
	protected RelativeLayout mTitleLayout;
	protected TextView mLeftTextBtn;
	protected TextView mRightTextBtn;
	protected TextView titileTextView;
	protected ImageView mLeftBtn;
	protected ImageView mRightBtn;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == CREATE_ACTIVITY_REQUEST_CODE) {
			if (resultCode == RESULT_OK) {
				loadData(false);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View arg1, int position,
			long id) {
		Intent mIntent = new Intent();
		mIntent.setClass(mContext, ActivityFirstDetailActivity.class);
		// The list's positions run one ahead of mList: position 1 maps to index 0, the first
		// joined activity.
		int index = position - 1;
		mIntent.putExtra("activityId", mList.get(index).id);
		startActivity(mIntent);
	}
	
	/**
	 * Looks up the title views and assigns the title fields. The left icon is hidden first and
	 * shown again only for a non-zero leftResId. A zero rightResId leaves the right button as the
	 * layout defines it. Clicks on left_btn and right_btn both go to onClick.
	 */
	private void setTitleContents(int leftResId, int rightResId, String titleText){
		mTitleLayout = (RelativeLayout)findViewById(R.id.title_layout);
		findViewById(R.id.left_icon).setVisibility(View.GONE);
		mRightBtn = (ImageView) findViewById(R.id.right_btn);
		titileTextView = (TextView) findViewById(R.id.title);
		mCenterLayout = (LinearLayout) findViewById(R.id.center_layout);
		findViewById(R.id.left_btn).setOnClickListener(this);
		mRightBtn.setOnClickListener(this);
		mLeftBtn = (ImageView) findViewById(R.id.left_icon);
		if (rightResId != 0) {
			mRightBtn.setImageResource(rightResId);
			mRightBtn.setVisibility(View.VISIBLE);
		}
		if (leftResId != 0) {
			mLeftBtn.setImageResource(leftResId);
			mLeftBtn.setVisibility(View.VISIBLE);
		}
		if (titleText != "") {
			titileTextView.setText(titleText);
		}
	}
}
