/*
 * Shows the current community's groups as a selectable list for sending invites, with
 * pull-to-refresh turned off. On setup it reads the stored community id and the stored location.
 * If a location is stored, it requests the group list at once; otherwise it first takes a one-shot
 * location fix, saves it and then requests the list. Each successful response empties mGroupList,
 * the same list object handed to the adapter, refills it and re-initialises the adapter.
 * selectedAllGroup and getSelectGroup treat the adapter's selection map keys as positions in
 * mGroupList, so both need the adapter that setupViews creates.
 */
package com.ixdelix.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.ixdelix.LoginActivity;
import com.ixdelix.R;
import com.ixdelix.adapter.InviteGroupAdapter;
import com.ixdelix.entity.CommunityEntity;
import com.ixdelix.entity.Group;
import com.ixdelix.entity.MapInfo;
import com.ixdelix.global.Common;
import com.ixdelix.global.GlobalInterface;
import com.ixdelix.sortlist.CharacterParser;
import com.ixdelix.sortlist.PinyinComparator;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.cynora.framework.BaseListFragment;
import com.cynora.framework.api.CallBack;
import com.cynora.framework.util.ToolUtil;
import com.cynora.framework.view.XZToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 邀请群组选择列表
 */
public class InviteGroupListFragment extends BaseListFragment{
	/**
	 * Coordinates kept as strings; they stay empty unless a stored or received location fills
	 * them, and getGroupList sends them only when at least one is non-empty.
	 */
	private String mLat = "";
	private String mLng = "";
	private LocationClient mLocationClient;
	private InviteGroupAdapter inviteGroupAdapter;
	/**
	 * Community id taken from the stored community; 0 means none was found, and getGroupList then
	 * shows a toast and sends no request.
	 */
	private int mCid;
	/**
	 * This list instance is only cleared and refilled, never replaced, so its positions keep
	 * lining up with the adapter's selection keys.
	 */
	private List<Group> mGroupList = new ArrayList<Group>();
	/** 汉字转换成拼音的类 */
	private CharacterParser characterParser;
	/** 根据拼音来排列ListView里面的数据类 */
	private PinyinComparator pinyinComparator;
	private View mView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();
		mView = inflater.inflate(R.layout.select_group, null);
		return mView;
	}
	
	@Override
	public void setupViews(View view) {
		super.setupViews(view);
		
		mContainerView.setMode(PullToRefreshBase.Mode.DISABLED);
		CommunityEntity info = Common.getCurrentCommunity(mContext);
		if (info != null && info.community != null) {
			mCid = info.community.id;
		}
		MapInfo mMapInfo = Common.getCurrentLocation(mContext);
		if (mMapInfo != null) {
			mLat = mMapInfo.getLat();
			mLng = mMapInfo.getLon();
		}
		if (mMapInfo == null) {
			getLocationData();
		} else {
			getGroupList(mLat, mLng);
		}
		
		// This runs before any response arrives, so the adapter is built over the still-empty
		// mGroupList. Later loads reset its selection and notify it.
		updateListView();
	}
	
	/**
	 * Starts a fix only when none is pending; the listener stops and drops the client on its first
	 * callback, so each call yields one fix. It then requests groups and saves the coordinates as
	 * the current location for later setups; a null location keeps the previous, possibly empty,
	 * strings, and those are what get saved.
	 */
	private void getLocationData() {
		
		if (mLocationClient == null) {
			showProgressDialog();
			mLocationClient = ToolUtil.getLocation(mContext, new BDLocationListener() {
				
				@Override
				public void onReceiveLocation(BDLocation location) {
					hideProgressDialog();
					if (location != null) {
						mLat = String.valueOf(location.getLatitude());
						mLng = String.valueOf(location.getLongitude());
					}
					if (mLocationClient != null) {
						mLocationClient.stop();
						mLocationClient = null;
					}
					getGroupList(mLat, mLng);
					
					MapInfo info = new MapInfo();
					info.setLat(String.valueOf(mLat));
					info.setLon(String.valueOf(mLng));
					Common.saveCurrentLocation(mContext, info);
				}
		});
			
		}
	}

	@Override
	public void onDestroy() {
		// The client is set back to null once a fix arrives, so this only acts when the fragment
		// is destroyed before the first location.
		if (mLocationClient != null) {
			mLocationClient.stop();
			mLocationClient = null;
		}
		super.onDestroy();
	}

	/**
	 * For lat "30.5" and lng "", both keys are sent, with lng as an empty string. On success the
	 * data field is parsed as a Group array; a null parse leaves mGroupList empty. Errors and
	 * unsuccessful results only hide the progress dialog and keep the old list.
	 */
	public void getGroupList(String lat, String lng) {
		
		// Opens the login screen when no uid is stored; execution here continues either way.
		checkIsLogin(Common.getUid(mContext));
		if (mCid == 0) {
			new XZToast(mContext, "社区不存在");
			return;
		}

		Map<String, String> params = new HashMap<String, String>();
		params.put("cid", String.valueOf(mCid));
		params.put("type", "4");
		params.put("uid", Common.getUid(mContext));
		
		if (!TextUtils.isEmpty(lat) || !TextUtils.isEmpty(lng)) {
			params.put("lat", String.valueOf(lat));
			params.put("lng", String.valueOf(lng));
		}
		
		showProgressDialog();
		getData(new CallBack<JSONObject>() {

			@Override
			public void onError(VolleyError error) {
				hideProgressDialog();
			}

			@Override
			public void onComplete(boolean success, JSONObject data) {
				hideProgressDialog();
				if (!success) {
					return;
				}

				if (mGroupList.size() > 0) {
					mGroupList.clear();
				}
				List<Group> groupList = JSONArray.parseArray(
						data.getString("data"), Group.class);
				if (groupList != null) {
					mGroupList.addAll(groupList);
				}

				updateListView();
			}
		},
				"https://www.app.example/index.php" + GlobalInterface.GROUPLISTS, params);
	}
	
	 private void checkIsLogin(String uid) {
			if (TextUtils.isEmpty(uid)) {
				Intent intent = new Intent();
				intent.setClass(mContext, LoginActivity.class);
				startActivity(intent);
				return;
			}
		}
	
	/**
	 * 选择所有的group
	 * @param status
	 */
	public void selectedAllGroup(boolean status) {
		// Marks positions 0 to size minus one in the adapter's selection map; the adapter comes
		// from setupViews, which always builds one through updateListView.
		for (int i = 0; i < mGroupList.size(); i++) {
			inviteGroupAdapter.getIsSelected().put(i, status);
		}
		// 通知listView刷新
		inviteGroupAdapter.notifyDataSetChanged();
	}

	/**
	 * 获取选中的group
	 * @return
	 */
	public List<Group> getSelectGroup() {
		
		// Walks keys 0 to map size minus one, so it expects the keys to run from 0 without gaps,
		// each matching a position in mGroupList.
		HashMap<Integer, Boolean> list = inviteGroupAdapter.getIsSelected();
		
		List<Group> selectedGroup = new ArrayList<Group>();
		
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i)) {
				selectedGroup.add(mGroupList.get(i));
			}
		}
		
		return selectedGroup;
	}
	
	/**
	 * initDate runs on both paths, so the adapter is reinitialised from mGroupList every time the
	 * list contents change.
	 */
	private void updateListView() {
		
		if (inviteGroupAdapter != null) {
			inviteGroupAdapter.initDate(mGroupList);
			inviteGroupAdapter.notifyDataSetChanged();
		} else {
			inviteGroupAdapter = new InviteGroupAdapter(mContext, mGroupList);
			inviteGroupAdapter.initDate(mGroupList);
			mListView.setAdapter(inviteGroupAdapter);
		}
	}

	/**
	 * Does nothing; the refresh mode is set to DISABLED in setupViews.
	 */
	@Override
	protected void onRefreshStateChanged(int state, PullToRefreshBase refreshView) {
		
	}
	
	
}
