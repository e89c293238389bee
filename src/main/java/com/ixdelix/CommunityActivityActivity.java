/*
 * Shows the current community's activity list, fetched from the server with an optional category
 * filter and, in action mode 2, the device coordinates. setupViews reads the community id and
 * mode. It then loads at once, uses a saved location, or requests a fresh location fix whose
 * callback triggers the load. It also fetches the category list that feeds the filter dialog. Pull
 * gestures, the refresh broadcast, a filter pick and a successful create result all call loadData,
 * which rewrites mList and updates the adapter, which is built on the first result.
 */
package com.ixdelix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.ixdelix.adapter.ActivityAdapter;
import com.ixdelix.entity.ActivityEntity;
import com.ixdelix.entity.ActivityType;
import com.ixdelix.entity.CommunityEntity;
import com.ixdelix.entity.MapInfo;
import com.ixdelix.global.Common;
import com.ixdelix.global.GlobalInterface;
import com.ixdelix.widget.MMAlert;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.cynora.framework.BaseListActivity;
import com.cynora.framework.api.CallBack;
import com.cynora.framework.util.ToolUtil;
import com.cynora.framework.view.XZToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 社区活动
 * 
 */
public class CommunityActivityActivity extends BaseListActivity implements
		AdapterView.OnItemClickListener {
	private ActivityAdapter mAdapter;
	/**
	 * Backing list handed to the adapter by reference; loadData clears and appends to it in place,
	 * so the adapter sees changes after notifyDataSetChanged.
	 */
	private List<ActivityEntity> mList = new ArrayList<ActivityEntity>();
	/**
	 * Categories from getTypeLayout; their order defines the filter menu indices, so entry i of
	 * the dialog maps to mTypeList.get(i).
	 */
	private List<ActivityType> mTypeList = new ArrayList<ActivityType>();
	/**
	 * Selected category id; 0 means no cateid parameter is sent, and once a filter is picked it
	 * stays in effect for later refreshes and load-more calls.
	 */
	private int mCateid;
	/**
	 * Mode read from the intent's action extra (default 0) and sent to the server as-is; value 2
	 * also requires mLat and mLng.
	 */
	private int mAction;
	private LinearLayout mRealseActivityBtn;
	private LinearLayout mMyJoinBtn;
	private CommunityEntity communityEntity;
	/**
	 * 0 means no community is known, and loadData then stops with a prompt instead of requesting.
	 */
	private int mCid = 0;
	public static final String ACTION_REFRESH_ACTIVITY_LIST_DATA ="com.lovelife.intent.action.ACTION_REFRESH_ACTIVITY_LIST_DATA";

	/**
	 * Empty until a saved or freshly received location fills them; sent only in mode 2.
	 */
	private String mLat = "";
	private String mLng = "";
	/**
	 * Matched in onActivityResult to reload the list after RealseActivity returns RESULT_OK.
	 */
	public static int CREATE_ACTIVITY_REQUEST_CODE = 0x1001;
	

	String[] mTypeMenu;

	protected ImageView mLeftBtn;
	protected LinearLayout mCenterLayout;
	protected ImageView mRightBtn;
	protected TextView mLeftTextBtn;
	protected TextView mRightTextBtn;
	protected RelativeLayout mTitleLayout;
	protected TextView titileTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment);
		// Paired with the unregister in onDestroy, so the receiver is registered for as long as
		// this screen exists.
		registerBrocast();
	}
	
	private void registerBrocast(){
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ACTION_REFRESH_ACTIVITY_LIST_DATA);
		mContext.registerReceiver(refreshBrocastReceiver, intentFilter);
	}

	@Override
	protected void onDestroy() {
		mContext.unregisterReceiver(refreshBrocastReceiver);
		// Stops any location request still pending when the screen closes and drops the client.
		if (mLocationClient != null) {
			mLocationClient.stop();
			mLocationClient = null;
		}
		super.onDestroy();
	}

	@Override
	public void setupViews() {
		super.setupViews();

		mAction = getIntent().getIntExtra("action", 0);
		setTitleContents(R.drawable.back_btn, R.drawable.filter_icon,
				getResources().getString(R.string.activity_title));
		mRealseActivityBtn = (LinearLayout) findViewById(R.id.realse_activity);
		mMyJoinBtn = (LinearLayout) findViewById(R.id.my_join);

		mRealseActivityBtn.setOnClickListener(this);
		mMyJoinBtn.setOnClickListener(this);

		// mCid must be set before any loadData call below, because loadData refuses to run while
		// it is 0.
		communityEntity = Common.getCommunity(mContext);
		if (communityEntity != null && communityEntity.community != null) {
			mCid = communityEntity.community.id;
		}

		mListView.setDivider(null);
		mListView.setOnItemClickListener(this);
		// Mode 2 needs coordinates: a saved location is used directly, and without one
		// getLocationData fetches a fix and loads from its callback instead.
		if (mAction == 2) {
			MapInfo location = Common.getCurrentLocation(mContext);
			if (location != null) {
				mLat = location.getLat();
				mLng = location.getLon();
			}
			if (location == null) {
				getLocationData();
			}else {
				loadData(false, false);
			}
		}else {
			loadData(false, false);
		}

		// Runs independently of the list load; until it succeeds the filter menu stays empty and
		// the filter button shows nothing.
		getTypeLayout();
	}

	// 定位，用于查找当前位置附近的活动
	LocationClient mLocationClient;

	/**
	 * Shows the progress dialog and starts a location request only when none is running. The
	 * callback stores the coordinates as strings, saves them through Common for later launches,
	 * stops the client, then loads silently so the dialog already on screen is reused and later
	 * hidden by loadData's callback.
	 */
	private void getLocationData() {
		showProgressDialog();
		if (mLocationClient == null) {
			mLocationClient = ToolUtil
					.getLocation(mContext, new BDLocationListener() {
						@Override
						public void onReceiveLocation(BDLocation location) {
							// Receive Location
							if (location != null) {
								mLat = String.valueOf(location.getLatitude());
								mLng = String.valueOf(location.getLongitude());
								MapInfo info = new MapInfo();
								info.setLat(String.valueOf(mLat));
								info.setLon(String.valueOf(mLng));
								Common.saveCurrentLocation(mContext, info);
							}
							if (mLocationClient != null) {
								mLocationClient.stop();
								mLocationClient = null;
							}

							// Loads only when both coordinates are known; otherwise nothing else
							// would hide the dialog, so it is hidden here.
							if(!TextUtils.isEmpty(mLat)&&!TextUtils.isEmpty(mLng)){
								loadData(false, true);
							} else {
								hideProgressDialog();
							}
						}
					});
		}
	}

	/**
	 * 获取类型，显示在右侧
	 */
	private void getTypeLayout() {
		// On success the parsed data array replaces mTypeList's contents; a failed result or error
		// leaves the previous categories in place.
		CallBack<JSONObject> callBack = new CallBack<JSONObject>() {
			@Override
			public void onComplete(boolean success, JSONObject result) {
				if (!success) {
					return;
				}
				List<ActivityType> typeList = JSONArray.parseArray(
						result.getString("data"), ActivityType.class);
				if (mTypeList != null && mTypeList.size() > 0)
					mTypeList.clear();
				mTypeList.addAll(typeList);
				
			}

			@Override
			public void onError(VolleyError error) {
			}
		};

		getData(callBack, "https://www.server.example/index.php" + GlobalInterface.ACTIVITYCATEGORY, null);
	}

	/**
	 * 加载活动列表
	 */
	private void loadData(boolean isLoadMore,boolean isSilence) {
		
		// Without a community the request is skipped; the dialog is hidden in case getLocationData
		// had shown it.
		if(mCid == 0){
			hideProgressDialog();
			new XZToast(mContext, "请选择社区");
			return;
		}
		// In mode 2 the request is skipped while no coordinates are known.
		if(mAction == 2 ){
			if(TextUtils.isEmpty(mLat) &&TextUtils.isEmpty(mLng) ){
				return;
			}
		}
		// Example: uid 7, action 0, cateid 3, cid 5 gives uid=7, action=0, cateid=3, cid=5; with
		// mCateid 0 the cateid key is left out, and lat and lng are added only in mode 2.
		Map<String, String> params = new HashMap<String, String>();
		String uid = Common.getUid(mContext);
		if (!TextUtils.isEmpty(uid)) {
			params.put("uid", uid);
		}
		params.put("action", mAction + "");
		if (mCateid != 0) {
			params.put("cateid", String.valueOf(mCateid));
		}

		params.put("cid", String.valueOf(mCid));
		if (mAction == 2) {
			params.put("lat", String.valueOf(mLat));
			params.put("lng", String.valueOf(mLng));
		}
		// Silent loads come from the location callback, which has already shown the dialog.
		if(!isSilence){
			showProgressDialog();
		}
		

		CallBack<JSONObject> callBack = new CallBack<JSONObject>() {
			@Override
			public void onComplete(boolean success, JSONObject result) {
				hideProgressDialog();
				if (!success) {
					return;
				}
				
				Log.e("activity_array",result.toString());
				List<ActivityEntity> merchantList = JSONArray.parseArray(
						result.getString("data"), ActivityEntity.class);
				// A refresh, filter change or broadcast replaces the list; a load-more call keeps
				// existing rows and appends the returned ones.
				if (!isLoadMore && mList != null && mList.size() > 0)
					mList.clear();
				if (merchantList != null && merchantList.size() > 0) {
					mList.addAll(merchantList);
				}

				updateListView();

			}

			@Override
			public void onError(VolleyError error) {
				hideProgressDialog();
			}
		};

		// isLoadMore is passed on to the base class's getListData together with the endpoint and
		// parameters.
		getListData(isLoadMore, callBack, "https://www.server.example/index.php"
				+ GlobalInterface.ACTIVITYLISTS, params);
	}

	/**
	 * The adapter is created on the first result and bound to mList; later calls only notify it
	 * that the shared list changed.
	 */
	private void updateListView() {
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		} else {
			mAdapter = new ActivityAdapter(mContext, mList);
			mListView.setAdapter(mAdapter);
		}
	}

	// 刷新数据
	BroadcastReceiver refreshBrocastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Any sender of this action triggers a non-appending reload with the progress dialog.
            if(action.equals(ACTION_REFRESH_ACTIVITY_LIST_DATA)){
                loadData(false, false);
            }
        }
    };
    
    @Override
    public void onClick(View view) {
		super.onClick(view);
		hideKeyboard();
		switch (view.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.right_btn:
			// Menu labels are rebuilt from mTypeList on every tap, keeping label i aligned with
			// mTypeList.get(i).
			mTypeMenu = new String[mTypeList.size()];
			for (int i = 0; i < mTypeList.size(); i++) {
				mTypeMenu[i] = mTypeList.get(i).name;
			}
			showFilterDialog(mTypeMenu);
			break;
		case R.id.realse_activity:
			// Creating an activity requires a uid; without one the login screen opens instead and
			// nothing reloads on return.
			if (TextUtils.isEmpty(Common.getUid(mContext))) {
				Intent intent = new Intent();
				intent.setClass(mContext, LoginActivity.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent();
				intent.setClass(mContext, RealseActivity.class);
				startActivityForResult(intent, CREATE_ACTIVITY_REQUEST_CODE);
			}
			break;
		case R.id.my_join:
			if (TextUtils.isEmpty(Common.getUid(mContext))) {
				Intent intent = new Intent();
				intent.setClass(mContext, LoginActivity.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent();
				intent.setClass(mContext, MyJoinCommunityActivity.class);
				startActivity(intent);
			}
			break;
		}
	}

	/**
	 * An empty menu, as when no categories have loaded yet, shows no dialog.
	 */
	private void showFilterDialog(String[] mTypeMenu) {
		if (mTypeMenu == null || mTypeMenu.length <= 0)
			return;
		MMAlert.showAlert(mContext, null, mTypeMenu, null,
				new MMAlert.OnAlertSelectId() {
					@Override
					public void onClick(int which) {
						// Only an index inside mTypeList is accepted; a valid pick stores its id
						// in mCateid and reloads without appending.
						if (which <= (mTypeList.size() - 1)) {
							mCateid = mTypeList.get(which).id;
							loadData(false, false);
						}
					}
				});
	}

	@Override
	protected void onRefreshStateChanged(int state,PullToRefreshBase refreshView){
		// 1：下拉刷新  2：上拉加载更多
		if(state == 1){
			loadData(false, false);
		}else if(state == 2){
			// Load-more keeps the current filter and mode and appends to mList.
			loadData(true, false);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == CREATE_ACTIVITY_REQUEST_CODE  && resultCode == RESULT_OK){
			loadData(false, false);
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (TextUtils.isEmpty(Common.getUid(mContext))) {
			Intent intent = new Intent();
			intent.setClass(mContext, LoginActivity.class);
			startActivity(intent);
		} else {
			Intent intent = new Intent();
			intent.setClass(mContext, ActivityFirstDetailActivity.class);
			// Adapter positions are one ahead of mList here, so position 1 opens mList.get(0).
			intent.putExtra("activityId", mList.get(position-1).id);
			startActivity(intent);
		}
	}

	/**
	 * Binds the title bar: left_btn and right_btn route to onClick. left_icon is hidden first and
	 * shown again with leftid only when leftid is non-zero, and the right image likewise appears
	 * only for a non-zero rightid.
	 */
	private void setTitleContents(int leftid, int rightid, String title) {
		mTitleLayout = (RelativeLayout) findViewById(R.id.title_layout);
		findViewById(R.id.left_icon).setVisibility(View.GONE);
		mRightBtn = (ImageView) findViewById(R.id.right_btn);
		titileTextView = (TextView) findViewById(R.id.title);
		mCenterLayout = (LinearLayout) findViewById(R.id.center_layout);
		findViewById(R.id.left_btn).setOnClickListener(this);
		mRightBtn.setOnClickListener(this);
		mLeftBtn = (ImageView) findViewById(R.id.left_icon);
		if (rightid != 0) {
			mRightBtn.setImageResource(rightid);
			mRightBtn.setVisibility(View.VISIBLE);
		}
		if (leftid != 0) {
			mLeftBtn.setImageResource(leftid);
			mLeftBtn.setVisibility(View.VISIBLE);
		}
		if (title != "") {
			titileTextView.setText(title);
		}
	}

}
