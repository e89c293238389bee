/*
 * Shows a pull-to-refresh list of communities for a city, where the user can search them, follow
 * or unfollow one, switch or create a city entry, and pick one as the current community.
 * setupViews reads the saved community's city into cityId, then either uses a saved location or
 * starts a location request before loading. Every load goes through getListData, which fills
 * mCommunityList (followed, nearby and hot entries) or mCommunitySearchList depending on isSearch,
 * and updateListView points the adapter at the matching list. The isSearch flag is shared state:
 * the search box sets it, clearing it or returning from another screen resets it, and follow
 * toggling and row clicks read it to pick which list a position indexes.
 */
package com.ixdelix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.ixdelix.adapter.FocusCommunityAdapter;
import com.ixdelix.entity.CityEntity;
import com.ixdelix.entity.CommunityEntity;
import com.ixdelix.entity.CommunityItem;
import com.ixdelix.entity.MapInfo;
import com.ixdelix.global.Common;
import com.ixdelix.global.GlobalInterface;
import com.ixdelix.listener.ListViewItemListener;
import com.ixdelix.sortlist.ClearEditText;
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
 * 关注小区
 */
public class FocusSheQuActivity extends BaseListActivity implements
		AdapterView.OnItemClickListener {
	private FocusCommunityAdapter mAdapter;
	private ClearEditText searchEditText;
	/**
	 * Holds followed, nearby and hot entries in that order; cleared on a first-page load and
	 * appended to on a load-more.
	 */
	private List<CommunityItem> mCommunityList = new ArrayList<CommunityItem>();// 小区列表
	/**
	 * Filled only by search responses; it keeps the same clear-or-append rule as mCommunityList.
	 */
	private List<CommunityItem> mCommunitySearchList = new ArrayList<CommunityItem>();// 搜索出来的小区列表
	private CommunityEntity mEntity; // 当前所在小区实体
	private String mInputSerachContent;// 搜索内容
	/**
	 * Decides which of the two lists the adapter shows, which request action is sent and which
	 * list a clicked position indexes.
	 */
	private boolean isSearch = false; // 默认不是搜索
	private CityEntity mCityEntity;
	LocationClient mLocationClient;
	String mLat = "", mLng = ""; // 纬度、经度
	/**
	 * A value of 0 blocks every list request in getListData, so it must be set from the saved
	 * community or a chosen city first.
	 */
	int cityId; // 当前城市id

	private int mCityId; // 当前城市

	private static final int CREATE_CITY = 1; // 创建小区

	private static final int JUMP_TO_LOGIN = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.focus_shequ_view);
	}

	@Override
	public void setupViews() {
		super.setupViews();
		// The saved community supplies the starting city; if none is saved, the title stays empty
		// and cityId stays 0 until a city is chosen.
		mEntity = Common.getCommunity(mContext);
		String cityName = "";
		if (mEntity != null && mEntity.city != null) {
			cityName = mEntity.city.name;
			cityId = mEntity.city.id;
		}
		setTitle(cityName);

		mListView.setDivider(null);
		mListView.setOnItemClickListener(this);
		// This registration is paired with unregisterReceiver in onDestroy.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.xizuelife.intent.action.FINISH_CHANGE_CITY_ACTION");
		registerReceiver(mReceiver, filter);

		initSearchEdit();
		// A saved location skips the location request, so the first load can start at once.
		MapInfo currentLocation = Common.getCurrentLocation(mContext);
		if (currentLocation != null) {
			mLat = currentLocation.getLat();
			mLng = currentLocation.getLon();
			getListData(false, isSearch);
		} else {
			getLocationData(); // 获取定位数据
		}

	}

	/**
	 * 创建标题
	 * 
	 * @param title
	 */
	private void setTitle(String title) {
		// The title bar is always set up, so the back, city and create buttons get click
		// listeners even without a city name.
		setTopTitleContent(R.drawable.back_btn, title, "创建");
	}

	private void initSearchEdit() {
		searchEditText = (ClearEditText) findViewById(R.id.searchcontent);
		searchEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		searchEditText.setSingleLine(true);
		searchEditText.setInputType(InputType.TYPE_CLASS_TEXT);
		// Only the search key triggers a search; returning false for other actions lets the view
		// handle them normally.
		searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					hideKeyboard();
					// The typed text is kept in a field so later refreshes and load-more calls
					// repeat the same query.
					mInputSerachContent = searchEditText.getText().toString();
					isSearch = true;
					getListData(false, isSearch);
					return true;
				}
				return false;
			}
		});

		searchEditText.setOnClearClickLister(new ClearEditText.OnClearClick() {

			@Override
			public void onClearListener() {
				// Clearing empties the stored query, so the next request sends no "name" parameter
				// and goes back to the non-search list.
				mInputSerachContent = "";
				isSearch = false;
				getListData(false, isSearch);
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		hideKeyboard();
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.center_layout:
			Intent intent = new Intent();
			intent.setClass(mContext, ChangeCityListActivity.class);
			// 80 is a request code that onActivityResult treats as a city choice.
			startActivityForResult(intent, 80);
			break;

		case R.id.right_layout:
			// Without a uid the login screen opens with plain startActivity, so no result comes
			// back here; with a uid the create screen returns to CREATE_CITY.
			if (Common.getUid(mContext) == null
					|| Common.getUid(mContext).equals("")) { // 未登陆
				intent = new Intent();
				intent.setClass(mContext, LoginActivity.class);
				startActivity(intent);
			} else {
				intent = new Intent();
				intent.setClass(mContext, CreateCommunityActivity.class);
				startActivityForResult(intent, CREATE_CITY);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onRefreshStateChanged(int reason, PullToRefreshBase refreshView) {
		// Reason 1 reloads from the first page, and reason 2 passes isMore true so existing
		// entries are kept and new ones appended.
		if (reason == 1) { // 下拉刷新
			getListData(false, isSearch);
		} else if (reason == 2) {// 上拉更多
			getListData(true, isSearch);
		}
	}

	/**
	 * 获取定位数据
	 */
	private void getLocationData() {
		// A client is only created when none exists, so repeated calls while a request is pending
		// do not start a second one.
		if (mLocationClient == null) {
			mLocationClient = ToolUtil.getLocation(mContext,
					new BDLocationListener() {

						@Override
						public void onReceiveLocation(BDLocation location) {
							// With no location the client is stopped and the city list opens with
							// request code 82, so the user must pick a city by hand.
							if (location == null) {
								if (mLocationClient != null) {
									mLocationClient.stop();
									mLocationClient = null;
								}
								Intent intent = new Intent();
								intent.setClass(mContext,
										ChangeCityListActivity.class);
								startActivityForResult(intent, 82);
							} else {
								double latitude = location.getLatitude(); // 获取定位信息
								double longitude = location.getLongitude();

								mLat = String.valueOf(latitude);
								mLng = String.valueOf(longitude);

								// The client is stopped after the first fix, so location is
								// fetched once per request.
								if (mLocationClient != null) {
									mLocationClient.stop();
									mLocationClient = null;
								}

								MapInfo info = new MapInfo();
								info.setLat(String.valueOf(mLat));
								info.setLon(String.valueOf(mLng));
								// Saving the coordinates lets later visits to setupViews skip
								// locating.
								Common.saveCurrentLocation(mContext, info);

								if (TextUtils.isEmpty(mLat)
										|| TextUtils.isEmpty(mLng)) {
									return;
								}

								getListData(false, isSearch);
							}
						}
					});

		}

	}

	/**
	 * 获取关注小区列表
	 * 
	 * @param isMore
	 */
	private void getListData(boolean isMore, final boolean issearch) {
		// Without a city the request is skipped with a toast, so the list stays as it was.
		if (cityId == 0) {
			new XZToast(mContext, "请选择城市");
			return;
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("lat", mLat);
		map.put("lng", mLng);
		map.put("cityid", String.valueOf(cityId));
		// For example, a search sends action "1" and a normal load sends "0".
		map.put("action", String.valueOf(issearch ? 1 : 0));
		// The name filter is added only when a query is stored, so an empty or null query sends no
		// "name" key.
		if (!TextUtils.isEmpty(mInputSerachContent)) {
			map.put("name", mInputSerachContent);
		}

		String uid = Common.getUid(mContext);
		if (!TextUtils.isEmpty(uid)) {
			map.put("uid", uid);
		}
		showProgressDialog();
		getListData(isMore, new CallBack<JSONObject>() {

			@Override
			public void onError(VolleyError err) {
				hideProgressDialog();
			}

			@Override
			public void onComplete(boolean success, JSONObject json) {
				hideProgressDialog();
				if (!success) {

					return;
				}
				// A search response carries a plain array in "data", while a normal response
				// carries an object with three named arrays.
				if (issearch) {
					Log.e("foucs_list", json.getString("data"));
					List<CommunityItem> list = JSONArray.parseArray(
							json.getString("data"), CommunityItem.class);
					// A first-page search replaces old results; a load-more keeps them and
					// appends.
					if (!isMore && mCommunitySearchList.size() > 0) {
						mCommunitySearchList.clear();
					}
					if (list != null && list.size() > 0) {
						mCommunitySearchList.addAll(list);
					}

				} else {
					JSONObject data = json.getJSONObject("data");
					Log.e("foucs_list", data.toString());
					List<CommunityItem> follow = JSONArray.parseArray(
							data.getString("follow"), CommunityItem.class);
					List<CommunityItem> hot = JSONArray.parseArray(
							data.getString("hot"), CommunityItem.class);
					List<CommunityItem> nearby = JSONArray.parseArray(
							data.getString("nearby"), CommunityItem.class);

					// Sections are appended as follow, then nearby, then hot, tagging each item's
					// ownerType as 1, 2 or 3 for the adapter.
					if (!isMore) {
						mCommunityList.clear();
					}
					if (follow != null && follow.size() > 0) {
						for (int i = 0; i < follow.size(); i++) {
							follow.get(i).ownerType = 1;
						}
						mCommunityList.addAll(follow);
					}

					if (nearby != null && nearby.size() > 0) {
						for (int i = 0; i < nearby.size(); i++) {
							nearby.get(i).ownerType = 2;
						}
						mCommunityList.addAll(nearby);
					}

					if (hot != null && hot.size() > 0) {
						for (int i = 0; i < hot.size(); i++) {
							hot.get(i).ownerType = 3;
						}
						mCommunityList.addAll(hot);
					}

				}
				// Runs on every successful response, even when no lists came back, so the adapter
				// always matches the current isSearch.
				updateListView();
			}

		}, "https://www.app.example/index.php" + GlobalInterface.COMMUNITYLIST, map);
	}

	/**
	 * 刷新数据
	 */
	private void updateListView() {
		// The adapter is built once with whichever list is active; after that the active list is
		// handed in through refreshCommunityList.
		if (mAdapter == null) {
			if (!isSearch) {
				mAdapter = new FocusCommunityAdapter(mContext, mCommunityList,
						listener, isSearch);
			} else {
				mAdapter = new FocusCommunityAdapter(mContext,
						mCommunitySearchList, listener, isSearch);
			}
			mListView.setAdapter(mAdapter);
		} else {
			if (isSearch) {
				mAdapter.refreshCommunityList(mCommunitySearchList, isSearch);
			} else {
				mAdapter.refreshCommunityList(mCommunityList, isSearch);
			}
			// The adapter's mode is set on every refresh, because isSearch can change between
			// requests.
			mAdapter.setSearch(isSearch);
			mAdapter.notifyDataSetChanged();
		}
	}

	// 点击关注
	private ListViewItemListener listener = new ListViewItemListener() {

		@Override
		public void onItemBtnLongClick(View v, int pos) {

		}

		@Override
		public void onItemBtnClick(View v, int pos) {
			// Only the follow button is handled; other child views do nothing.
			switch (v.getId()) {
			case R.id.focus_btn:
				followCommunity(pos);
				break;
			}

		}
	};

	/**
	 * 关注小区
	 * 
	 * @param pos
	 */
	private void followCommunity(int pos) {
		final int setAction;
		String uid = Common.getUid(mContext);
		// A user who is not logged in is sent to login with JUMP_TO_LOGIN, so the list reloads
		// when that screen returns RESULT_OK.
		if (TextUtils.isEmpty(uid)) {
			Intent intent = new Intent();
			intent.setClass(mContext, LoginActivity.class);
			startActivityForResult(intent, JUMP_TO_LOGIN);
			return;
		}

		int id;
		int action;
		if (!isSearch) { // 不是搜索
			id = mCommunityList.get(pos).id;
			// isfollow 0 sends action 0 (follow); any other value sends action 1 (unfollow).
			if (mCommunityList.get(pos).isfollow == 0) {
				action = 0; // 关注
			} else {
				action = 1; // 取消关注
			}

		} else {
			id = mCommunitySearchList.get(pos).id;

			if (mCommunitySearchList.get(pos).isfollow == 0) {
				action = 0; // 关注
			} else {
				action = 1; // 取消关注
			}

		}
		setAction = action;
		// The item is captured now so the callback updates the same object even if the lists
		// change before the response arrives.
		final CommunityItem item = isSearch ? mCommunitySearchList.get(pos)
				: mCommunityList.get(pos);
		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", uid);
		map.put("cid", String.valueOf(id));
		map.put("action", String.valueOf(action));

		getData(new CallBack<JSONObject>() {

			@Override
			public void onError(VolleyError err) {
				hideProgressDialog();
				new XZToast(mContext, err.errorMsg);
			}

			@Override
			public void onComplete(boolean success, JSONObject json) {
				hideProgressDialog();
				if (!success) {
					return;
				}

				// On success the item's isfollow flag is flipped locally instead of reloading; for
				// example, a 0 item becomes 1 after a follow.
				if (setAction == 0) {
					item.isfollow = 1; // 已关注
				} else if (setAction == 1) {
					item.isfollow = 0;// 未关注
				}

				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}

				// Other screens listening for this action can refresh their followed-community
				// lists.
				sendBroadcast(new Intent(
						"com.xizuelife.intent.action.ACTION_REFRESH_FOCUS_COMMUNITY_LIST"));
			}

		}, "https://www.app.example/index.php" + GlobalInterface.FOLLOWCOMMUNITY, map);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Any returning screen resets to non-search mode, so the following reload fetches the
		// normal list.
		isSearch = false;
		switch (requestCode) {
		// Both the manual city pick (80) and the fallback after a failed location (82) land here;
		// a null city leaves cityId unchanged.
		case 82:
		case 80:
			if (resultCode == RESULT_OK) {
				mCityEntity = (CityEntity) intent.getSerializableExtra("city");
				if (mCityEntity != null) {
					setTitle(mCityEntity.name);
					cityId = mCityEntity.id;
					getListData(false, isSearch);
				}
			}
			break;
		case CREATE_CITY:
			if (resultCode == RESULT_OK) {
				getListData(false, isSearch); // 刷新列表
			}
			break;
		case JUMP_TO_LOGIN:
			if (resultCode == RESULT_OK) {
				getListData(false, isSearch); // 刷新列表
			}
			break;
		default:
			break;
		}
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null) {
				return;
			}
			String action = intent.getAction();
			if (TextUtils.isEmpty(action)) {
				return;
			}
			// Another screen finishing a city change closes this one as well.
			if (action.equals("com.xizuelife.intent.action.FINISH_CHANGE_CITY_ACTION")) { // 切换小区
				finish();
			}

		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long arg3) {
		// The clicked position is shifted down by one before indexing, so row position 1 maps to
		// list element 0.
		int pos = position - 1;
		Intent intent = new Intent("com.xizuelife.intent.action.change_city");
		CommunityEntity community = Common.getCommunity(mContext);
		CommunityEntity entity = new CommunityEntity();
		// The saved community's city is kept if one exists; otherwise the city picked on this
		// screen is used.
		entity.city = community != null ? community.city : mCityEntity;
		if (!isSearch) {
			entity.community = mCommunityList.get(pos);
		} else {
			entity.community = mCommunitySearchList.get(pos);
		}

		// The choice is both saved and broadcast with the change_city action before the screen
		// closes.
		Common.saveCurrentCommunity(mContext, entity);
		intent.putExtra("community", entity);
		sendBroadcast(intent);
		finish();
	}

	/*** 标题栏start */
	LinearLayout leftBackLayout, centerLayout, rightLayout;
	ImageView leftBackbtn, arrowImage, addBtn;
	TextView titleTv, createBtn;

	/**
	 * Views are looked up and listeners attached on every call, so each setTitle call rebinds the
	 * bar.
	 */
	private void setTopTitleContent(int leftIconRes, String title,
			String rightText) {
		leftBackLayout = (LinearLayout) findViewById(R.id.left_btn);
		leftBackLayout.setOnClickListener(this);
		centerLayout = (LinearLayout) findViewById(R.id.center_layout);
		centerLayout.setOnClickListener(this);
		rightLayout = (LinearLayout) findViewById(R.id.right_layout);
		rightLayout.setOnClickListener(this);
		titleTv = (TextView) findViewById(R.id.title);
		leftBackbtn = (ImageView) findViewById(R.id.left_icon);
		arrowImage = (ImageView) findViewById(R.id.arrow);
		addBtn = (ImageView) findViewById(R.id.add_btn);
		createBtn = (TextView) findViewById(R.id.right_text_btn);

		arrowImage.setVisibility(View.VISIBLE);
		// An empty title leaves the previous text in place instead of blanking it.
		if (!TextUtils.isEmpty(title)) {
			titleTv.setText(title);
		}
		if (leftIconRes != 0) {
			leftBackbtn.setImageResource(leftIconRes);
		}

		if (!TextUtils.isEmpty(rightText)) {
			createBtn.setVisibility(View.VISIBLE);
			createBtn.setText(rightText);
		}
		/*** 标题栏end */

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This releases the receiver registered in setupViews.
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}
		// This stops a location request still pending when the screen is destroyed, so its
		// callback cannot start a load afterwards.
		if (mLocationClient != null) {
			mLocationClient.stop();
			mLocationClient = null;
		}
	}
}
