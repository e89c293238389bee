/*
 * Shows shops near the user in a list, with a paged grid of quick categories as the list header,
 * using the device location and a chain of server requests. On startup, getData reads the saved
 * community id and location, or asks for a location fix first. It then runs three requests in
 * order: a category list into nearlyShopLit, the quick-category menu into mChildCatList, and a
 * page of shops into nearlyOpenShopLit, which fills the list adapter and the header. Every shop
 * request reads the shared fields mLat, mLng, cateid, action and fastcateid. Broadcasts,
 * pull-to-refresh and grid taps change the results by updating those fields and requesting again.
 */
package com.ixdelix.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.ixdelix.ApplyToSellerActivity;
import com.ixdelix.ChangeCityListActivity;
import com.ixdelix.LoginActivity;
import com.ixdelix.NearShopDetailActivity;
import com.ixdelix.NotOpenShopActivity;
import com.ixdelix.OpenShopActivity;
import com.ixdelix.R;
import com.ixdelix.activity.LifeClassficationSelectActivity;
import com.ixdelix.adapter.NearyShopAdapter;
import com.ixdelix.adapter.ViewPagerForCat;
import com.ixdelix.adapter.nearTypeGridViewAdapter;
import com.ixdelix.entity.CommunityEntity;
import com.ixdelix.entity.MapInfo;
import com.ixdelix.entity.NearlyOpenShopEntity;
import com.ixdelix.entity.NearlyShopEntity;
import com.ixdelix.entity.NearlyShopItem;
import com.ixdelix.entity.ShortcutMenu;
import com.ixdelix.global.Common;
import com.ixdelix.global.FeatureFunction;
import com.ixdelix.global.GlobalInterface;
import com.ixdelix.listener.ViewPagerChildItemClickListener;
import com.ixdelix.widget.MyViewPager;
import com.ixdelix.widget.NoScrollGridView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.cynora.framework.BaseListFragment;
import com.cynora.framework.api.CallBack;
import com.cynora.framework.util.ToolUtil;
import com.cynora.framework.view.XZToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NearyShopFragment extends BaseListFragment implements
		AdapterView.OnItemClickListener, MyViewPager.onSimpleClickListener {
	/**
	 * Kept across onCreateView calls so the layout is inflated only once and then reused.
	 */
	private View mView;
	private LocationClient mLocationClient;
	/**
	 * Coordinates are held as strings and stay empty until known; empty values are left out of
	 * every request's parameters.
	 */
	private String mLat = "";
	private String mLng = "";

	private List<ShortcutMenu> mChildCatList;

	private ImageView goTopImageView;
	private CommunityEntity currentCommunityEntity;
	/**
	 * Stays 0 when no community is saved; only a positive id is sent as "comid".
	 */
	private int mCommunityId;
	private NearyShopAdapter mAdapter;

	private View mHeadView;
	/**
	 * Read from the "searhtype" argument; only the value 0 builds the category header and the
	 * go-top button.
	 */
	private int mSearchTyp;
	private String cateid = "";// 点击列表分类的时候

	/**
	 * Category list from the first request; it is handed to the classification picker when
	 * arrow_layout is clicked.
	 */
	private ArrayList<NearlyShopEntity> nearlyShopLit;
	/**
	 * Backing list of the shop adapter; this one instance is mutated in place so that
	 * notifyDataSetChanged shows new rows.
	 */
	private ArrayList<NearlyOpenShopEntity> nearlyOpenShopLit;

	/**
	 * Never reassigned in this class, so every shop request sends action=0.
	 */
	private int action = 0;

	public int mPageIndxe = 0;
	public static final String ACTION_REFRESH_NEARLY_SHOP_LIST = "com.lovelife.intent.action.refresh.nearlyshop.list";
	public static final String ACTION_REFRESH_LOCATION = "com.lovelife.intent.action.ACTION_REFRESH_LOCATION";// 更新当前小区的位置
	public static final String ACTION_REFRESH_NEARLY_SHOP_LIST_BY_CATEGORY = "com.lovelife.intent.ACTION_REFRESH_NEARLY_SHOP_LIST_BY_CATEGORY";
	BroadcastReceiver refreshBrocastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// This local shadows the field of the same name, which is why the calls below use
			// NearyShopFragment.this.action.
			String action = intent.getAction();
			if (ACTION_REFRESH_NEARLY_SHOP_LIST.equals(action)) {
				// Passing true keeps the current rows, because getNearlyShopData clears the list
				// only when that flag is false.
				getNearlyShopData(mLat + "", mLng + "", true, cateid,
						NearyShopFragment.this.action, fastcateid);
			} else if (ACTION_REFRESH_LOCATION.equals(action)) {

				// A location change only updates the coordinates; the next request made for any
				// reason uses them.
				MapInfo mapInfo = Common.getCurrentLocation(mContext);
				if (mapInfo != null) {
					mLat = mapInfo.getLat();
					mLng = mapInfo.getLon();
				}
			} else if (ACTION_REFRESH_NEARLY_SHOP_LIST_BY_CATEGORY
					.equals(action)) {
				NearlyShopItem item = (NearlyShopItem) intent
						.getSerializableExtra("category");
				// A null category clears the filter, and an empty cateid is then dropped from the
				// request parameters.
				if (item == null) {
					cateid = "";
				} else {
					cateid = item.getId();// 分类的id
				}
				// Jumps to the top before the filtered first page replaces the list contents.
				mListView.setSelection(0);
				getNearlyShopData(mLat + "", mLng + "", false, cateid,
						NearyShopFragment.this.action, fastcateid);
			}else if (action.equals("com.xizuelife.intent.action.change_city")) {
				getData();
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (mView != null) {
			// A view can have only one parent, so the reused view is detached from its old
			// container before it is returned again.
			ViewGroup vg = (ViewGroup) mView.getParent();
			if (null != vg) {
				vg.removeView(mView);
			}
		} else {
			mView = inflater.inflate(R.layout.neary_shop_fragment, container,
					false);
		}
		return mView;

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			mSearchTyp = getArguments().getInt("searhtype");
		}
		registerRefreshBrocast();
	}

	private void registerRefreshBrocast() {
		IntentFilter dynamic_filter = new IntentFilter();
		dynamic_filter.addAction(ACTION_REFRESH_NEARLY_SHOP_LIST);
		dynamic_filter.addAction(ACTION_REFRESH_LOCATION);
		dynamic_filter.addAction(ACTION_REFRESH_NEARLY_SHOP_LIST_BY_CATEGORY);
		dynamic_filter.addAction("com.xizuelife.intent.action.change_city");
		// Registered on mContext here and unregistered in onDestroy.
		mContext.registerReceiver(refreshBrocastReceiver, dynamic_filter);
	}

	@Override
	public void setupViews(View view) {
		super.setupViews(view);
		// These two layouts are toggled by the shop response: the normal list when data arrives,
		// the join prompt when it is null.
		mJoinLayout = (LinearLayout) mView.findViewById(R.id.join_layout);
		mNormalLayout = (RelativeLayout) mView
				.findViewById(R.id.normal_layout);
		mJoinLayout.setOnClickListener(this);
		// The lists must exist before getData starts, because the callbacks and the adapter write
		// into these same instances.
		nearlyShopLit = new ArrayList<NearlyShopEntity>();
		nearlyOpenShopLit = new ArrayList<NearlyOpenShopEntity>();
		mChildCatList = new ArrayList<ShortcutMenu>();
		initView();
		getData();
	}

	/**
	 * With a saved location it runs getDataFromServer, then getCatList, then getNearlyShopData.
	 * Without one it waits for a location fix, and that callback runs the same chain.
	 */
	private void getData() {

		currentCommunityEntity = Common.getCurrentCommunity(mContext);
		if (currentCommunityEntity != null) {
			mCommunityId = currentCommunityEntity.community.id;
		}
		MapInfo mapInfo = Common.getCurrentLocation(mContext);
		if (mapInfo != null) {
			mLat = mapInfo.getLat();
			mLng = mapInfo.getLon();
		}
		if (mapInfo == null) {
			getLocationData();
		} else {
			getDataFromServer();
		}
	}

	/**
	 * Wires the list and, for search type 0 only, the header and go-top button; the scroll
	 * listener checks the same type so goTopImageView is never touched when it was not found.
	 */
	private void initView() {
		if (mSearchTyp == 0) {
			goTopImageView = (ImageView) mView.findViewById(R.id.img_overlay);
			goTopImageView.setOnClickListener(this);
			mHeadView = LayoutInflater.from(mContext).inflate(
					R.layout.neary_shop_cat_header, null);
			mHeadView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,120+FeatureFunction.dip2px(mContext, 50) ));
			mLlDot = (LinearLayout) mHeadView.findViewById(R.id.ll_dot);
			mPager = (ViewPager) mHeadView.findViewById(R.id.viewpager);
		}
		mListView.setOnItemClickListener(this);
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (mSearchTyp == 0) {
					// Row 0 is the header, so the button appears only after the header and the
					// first shop row have scrolled away.
					if (firstVisibleItem > 1) {
						goTopImageView.setVisibility(View.VISIBLE);
					} else {
						goTopImageView.setVisibility(View.GONE);
					}
				}
			}

		});
	}

	/**
	 * Shows the header only when categories exist, building the grid menu when the pager is empty,
	 * then refreshes the list.
	 */
	private void addHeadView() {
		if (mSearchTyp == 0) {
			if (mChildCatList != null && mChildCatList.size() > 0) {
				mHeadView.setVisibility(View.VISIBLE);
				// The menu is built only while the pager has no pages, so "全部" is inserted once per
				// category load.
				if (mPager == null || mPager.getChildCount() <= 0) {

					initChildMenu();
				}
			} else {
				mHeadView.setVisibility(View.GONE);
			}
		}
		updateListView();
	}

	private void updateListView() {
		// The header is added only on the first call, before setAdapter, so it is added once and
		// precedes the adapter as ListView requires on older platforms.
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		} else {
			if (mSearchTyp == 0) {
				mListView.addHeaderView(mHeadView);
			}
			mAdapter = new NearyShopAdapter(mContext, nearlyOpenShopLit);
			mListView.setAdapter(mAdapter);
		}
	}

	/**
	 * 从服务器获取数据
	 */
	private void getDataFromServer() {
		Map<String, String> params = new HashMap<String, String>();
		if (!TextUtils.isEmpty(mLat) && !TextUtils.isEmpty(mLng)) {
			params.put("lng", String.valueOf(mLng));
			params.put("lat", String.valueOf(mLat));
		}
		if (mCommunityId > 0) {
			params.put("comid", String.valueOf(mCommunityId));
		}

		params.put("type", String.valueOf(1));
		showProgressDialog();
		getData(new CallBack<JSONObject>() {
			@Override
			public void onError(VolleyError error) {
				hideProgressDialog();
				XZToast toast = new XZToast(mContext, error.errorMsg);
			}

			@Override
			public void onComplete(boolean success, JSONObject result) {
				hideProgressDialog();
				if (!success) {
					return;
				}
				List<NearlyShopEntity> data = new ArrayList<NearlyShopEntity>();
				// The response's "data" field is parsed as a JSON array of entities.
				data = JSONObject.parseArray(result.getString("data"),
						NearlyShopEntity.class);
				if (nearlyShopLit != null || nearlyShopLit.size() > 0) {
					nearlyShopLit.clear();
				}
				if (data != null && data.size() > 0) {
					nearlyShopLit.addAll(data);
				}
				getCatList();
			}
		}, "https://api.nearby-shops.example/index.php" + GlobalInterface.NEARSHOPCAT, params);
	}

	/**
	 * Loads the same kind of category list into nearlyShopLit, with no progress dialog and no
	 * follow-up request.
	 */
	private void initCategoryData() {
		getData(new CallBack<JSONObject>() {
			@Override
			public void onError(VolleyError error) {
			}

			@Override
			public void onComplete(boolean success, JSONObject result) {
				if (!success) {
					return;
				}
				List<NearlyShopEntity> data = new ArrayList<NearlyShopEntity>();
				data = JSONObject.parseArray(result.getString("data"),
						NearlyShopEntity.class);
				if (nearlyShopLit != null || nearlyShopLit.size() > 0) {
					nearlyShopLit.clear();
				}
				if (data != null && data.size() > 0) {
					nearlyShopLit.addAll(data);
				}
			}
		}, "https://api.nearby-shops.example/index.php" + GlobalInterface.NEARLY_SHOP_ITEM_LIST, null);
	}

	private void getLocationData() {
		// Only one client is created; it is stopped and cleared after the first callback, so a
		// later call can request a fresh fix.
		if (mLocationClient == null) {
			mLocationClient = ToolUtil.getLocation(mContext,
					new BDLocationListener() {
						@Override
						public void onReceiveLocation(BDLocation location) {
							// With no fix, the city picker is opened instead of loading data.
							if(location==null){
								
								Intent intent=new Intent();
								intent.setClass(mContext, ChangeCityListActivity.class);
								startActivity(intent);
							} else {
								mLat = String.valueOf(location.getLatitude());
								mLng = String.valueOf(location.getLongitude());
								Log.e("LoveLift::", mLat + "----weidu:" + mLng);
								getDataFromServer();
							}
							if (mLocationClient != null) {
								mLocationClient.stop();
								mLocationClient = null;
							}
						
							// The save runs in both branches, so after a null fix it stores
							// whatever mLat and mLng already held.
							MapInfo mapInfo = new MapInfo();
							mapInfo.setLat(String.valueOf(mLat));
							mapInfo.setLon(String.valueOf(mLng));
							Common.saveCurrentLocation(mContext, mapInfo);
						}
					});

		}

	}

	/**
	 * Second link of the chain: it loads the quick categories, then the first page of shops.
	 * Clearing the pager adapter removes its pages, so the following addHeadView sees an empty
	 * pager and rebuilds the menu from the new list.
	 */
	public void getCatList() {

		String uid = Common.getUid(mContext);
		HashMap<String, String> params = new HashMap<String, String>();
		if (!TextUtils.isEmpty(uid)) {
			params.put("uid", uid);
		}
		if (!TextUtils.isEmpty(mLat)) {
			params.put("lat", mLat);
		}
		if (!TextUtils.isEmpty(mLng)) {
			params.put("lng", mLng);
		}
		showProgressDialog();
		getData(new CallBack<JSONObject>() {

			@Override
			public void onError(VolleyError error) {
				hideProgressDialog();
				XZToast toast = new XZToast(mContext, error.errorMsg);
			}

			@Override
			public void onComplete(boolean success, JSONObject result) {
				hideProgressDialog();
				if (!success) {
					return;
				}

				List<ShortcutMenu> data = new ArrayList<ShortcutMenu>();
				data = JSONObject.parseArray(result.getString("data"),
						ShortcutMenu.class);
				if (mChildCatList != null || mChildCatList.size() > 0) {
					mChildCatList.clear();
				}
				if (data != null && data.size() > 0) {
					mChildCatList.addAll(data);
				}
				if (mPager != null) {
					mPager.setAdapter(null);
				}
				getNearlyShopData(mLat + "", mLng + "", false, cateid, action,
						fastcateid);
			}
		}, "https://api.nearby-shops.example/index.php" + GlobalInterface.FASTCATES, params);
	}

	/** 直接访问接口获取数据 */
	private void getNearlyShopData(String lat, String lng, final boolean isHasHeel,
			String cateid, int action, String fastcateid) {
		showProgressDialog();
		String uid = Common.getUid(mContext);
		Map<String, String> params = new HashMap<String, String>();
		if (!TextUtils.isEmpty(uid)) {
			params.put("uid", uid);
		}
		if (!TextUtils.isEmpty(lat)) {
			params.put("lat", lat);
		}
		if (!TextUtils.isEmpty(lng)) {
			params.put("lng", lng);
		}
		if (!TextUtils.isEmpty(fastcateid)) {
			params.put("fastcateid", fastcateid);
		}
		if (!TextUtils.isEmpty(cateid)) {
			params.put("cateid", cateid);
		}
		params.put("type", "2");// 请求的type固定
		params.put("action", String.valueOf(action));
		getListData(isHasHeel, new CallBack<JSONObject>() {
			@Override
			public void onError(VolleyError error) {
				hideProgressDialog();
			}

			@Override
			public void onComplete(boolean success, JSONObject result) {
				hideProgressDialog();
				if (!success) {
					return;
				}
				List<NearlyOpenShopEntity> data = JSONObject.parseArray(
						result.getString("data"), NearlyOpenShopEntity.class);
				if (isHasHeel == false
						&& (nearlyOpenShopLit != null && nearlyOpenShopLit
								.size() > 0)) {
					nearlyOpenShopLit.clear();
				}

				// Only a null result switches to the join layout; an empty array still shows the
				// normal list, with no rows.
				if (data != null) {
					nearlyOpenShopLit.addAll(data);
					addHeadView();
					mNormalLayout.setVisibility(View.VISIBLE);
					mJoinLayout.setVisibility(View.GONE);
				} else {
					mNormalLayout.setVisibility(View.GONE);
					mJoinLayout.setVisibility(View.VISIBLE);
				}
			}
		}, "https://api.nearby-shops.example/index.php" + GlobalInterface.NEARSHOP, params);
	}

	@Override
	public void onDestroy() {
		// Stops the location client so that no fix callback arrives after the fragment is gone.
		if (mLocationClient != null) {
			mLocationClient.stop();
			mLocationClient = null;
		}
		super.onDestroy();
		if (refreshBrocastReceiver != null) {
			this.getActivity().unregisterReceiver(refreshBrocastReceiver);
		}
		if (mLocationClient != null) {
			mLocationClient.stop();
			mLocationClient = null;
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.arrow_layout:
			// The picker opens only when categories have loaded, and returns with request code 55.
			if (nearlyShopLit != null && nearlyShopLit.size() > 0) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("classficationData", nearlyShopLit);
				bundle.putBoolean("isNearlyShop", true);
				Intent intent = new Intent();
				intent.putExtras(bundle);
				intent.setClass(mContext, LifeClassficationSelectActivity.class);
				startActivityForResult(intent, 55);

			}
			break;
		case R.id.img_overlay:
			mListView.setSelection(0);
			break;
		case R.id.join_layout:// 开企业店
			Intent join=new Intent(mContext,ApplyToSellerActivity.class);
			startActivity(join);
			break;
		case R.id.open_shop:
			String token = Common.getUid(mContext);
			// Opening a shop needs a stored uid; without one the login screen is shown instead.
			if (TextUtils.isEmpty(token)) {
				Intent intent = new Intent();
				intent.setClass(mContext, LoginActivity.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent();
				intent.setClass(mContext, OpenShopActivity.class);
				startActivity(intent);
			}
			break;
		default:
			break;
		}

	}

	@Override
	protected void onRefreshStateChanged(int refresh, PullToRefreshBase refreshView) {
		// State 1 reloads the list from its first page, and state 2 appends the next page to the
		// current rows.
		if (refresh == 1) {
			getNearlyShopData(mLat + "", mLng + "", false, cateid, action,
					fastcateid);

		} else if (refresh == 2) {
			getNearlyShopData(mLat + "", mLng + "", true, cateid, action,
					fastcateid);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The shop rows start after the list's header rows, so the header count is subtracted to
		// map to an index of nearlyOpenShopLit. Taps on header rows are dropped here.
		int positionItem = position - ((ListView) parent).getHeaderViewsCount();
		if(positionItem<0){
			return ;
		}
		String token = Common.getUid(mContext);
		if (TextUtils.isEmpty(token)) {
			Intent intent = new Intent();
			intent.setClass(mContext, LoginActivity.class);
			startActivity(intent);
		} else {
			// Rows whose uid is empty or "0" open NotOpenShopActivity, all other rows open the
			// detail page; both screens receive the shop id.
			NearlyOpenShopEntity data = nearlyOpenShopLit.get(positionItem);
			Intent intent = new Intent();
			if(TextUtils.isEmpty(data.uid)||data.uid.equals("0")){
			intent.setClass(mContext, NotOpenShopActivity.class);
			intent.putExtra("id", data.id);
			startActivity(intent);
			}else{
			intent.putExtra("id", data.id);
			intent.setClass(mContext,NearShopDetailActivity.class);
			startActivity(intent);
			}
		
	
		}
	}

	/**
	 * Appends ten menu entries named ttst0 to ttst9.
	 */
	private void addTest() {
		for (int i = 0; i < 10; i++) {
			ShortcutMenu menu = new ShortcutMenu();

			menu.name = "ttst" + i;
			mChildCatList.add(menu);
		}
	}
	
	private ViewPager mPager;
	private List<View> mPagerList;
	private LinearLayout mLlDot;
	private LayoutInflater inflater;
	private int pageCount;
	/**
	 * Number of categories shown on each grid page.
	 */
	private int pageSize = 10;
	/**
	 * Index of the dot that is currently highlighted.
	 */
	private int curIndex = 0;
	private LinearLayout mJoinLayout;
	private RelativeLayout mNormalLayout;

	/**
	 * Inserts a chosen "全部" entry at index 0, then builds one grid per page; each grid adapter
	 * gets its page index and pageSize to select its slice of the shared list. For example, 14
	 * categories plus "全部" make 15 items, so ceil(15 / 10) gives 2 pages.
	 */
	private void initChildMenu() {
		inflater = LayoutInflater.from(mContext);
		ShortcutMenu m = new ShortcutMenu();
		m.name = "全部";
		mChildCatList.add(0, m);
		mChildCatList.get(0).isChoose = true;
		// 计算有多少页
		pageCount = (int) Math.ceil(mChildCatList.size() * 1.0 / pageSize);

		mPagerList = new ArrayList<View>();
		for (int j = 0; j < pageCount; j++) {

			NoScrollGridView gridView = (NoScrollGridView) inflater.inflate(
					R.layout.gridview, mPager, false);
			gridView.setAdapter(new nearTypeGridViewAdapter(mContext,
					mChildCatList, j, pageSize,listener));
			mPagerList.add(gridView);

		}
		mPager.setAdapter(new ViewPagerForCat(mPagerList));
		setOvalLayout();
	}

	/**
	 * 圆点指示器
	 */
	public void setOvalLayout() {

		// One dot is added per page. initChildMenu always inserts at least one entry, so pageCount
		// is at least 1 and child 0 exists.
		mLlDot.removeAllViews();
		curIndex = 0;
		for (int i = 0; i < pageCount; i++) {
			mLlDot.addView(inflater.inflate(R.layout.dot, null));
		}
		// 默认显示第一页
		mLlDot.getChildAt(0).findViewById(R.id.v_dot)
				.setBackgroundResource(R.drawable.main_circle_d);

		// On each page change, the old dot is reset and the new one highlighted, and curIndex
		// tracks which dot is lit.
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {

				// 取消圆点选中
				mLlDot.getChildAt(curIndex).findViewById(R.id.v_dot)
						.setBackgroundResource(R.drawable.main_circle_n);
				// 圆点选中
				mLlDot.getChildAt(position).findViewById(R.id.v_dot)
						.setBackgroundResource(R.drawable.main_circle_d);
				curIndex = position;
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

	}

	/**
	 * On a grid tap, only the tapped entry is marked chosen, and fastcateid becomes its id, or "0"
	 * for the "全部" entry at index 0. pos indexes the whole mChildCatList, not just the current
	 * page.
	 */
	private ViewPagerChildItemClickListener listener = new ViewPagerChildItemClickListener() {

		@Override
		public void chilcItemClick(int curPage, final int pos) {
			new Thread() {
				@Override
				public void run() {
					for (int i = 0; i < mChildCatList.size(); i++) {
						mChildCatList.get(i).isChoose = false;
					}
					Log.e("NearyShopFragment", "" + pos);
					mChildCatList.get(pos).isChoose = true;
					if (pos != 0) {
						fastcateid = mChildCatList.get(pos).id + "";
					} else {
						fastcateid = "0";
					}
					Log.e("catid1", fastcateid);
					// The Handler runs handleMessage on the thread that created it, the fragment's
					// thread, so the view updates and the reload happen there.
					mHandler.sendEmptyMessage(1);
				}
			}.start();

		}
	};
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				// Redraws every grid page so the chosen highlight moves, then reloads the first
				// page with the new fastcateid.
				for (int i = 0; i < mPager.getChildCount(); i++) {
					GridView gridView = (GridView) mPager
							.getChildAt(i);
					nearTypeGridViewAdapter adapter = (nearTypeGridViewAdapter) gridView
							.getAdapter();
					adapter.notifyDataSetChanged();
				}
				getNearlyShopData(mLat + "", mLng + "", false,
						cateid, action,
						fastcateid);
			}

		};
	};

	@Override
	public void setOnSimpleClickListenr(int curPosition) {

	}

	/**
	 * Null until a grid tap; TextUtils.isEmpty treats null as empty, so no filter is sent until
	 * then, while "0" from "全部" is sent.
	 */
	private String fastcateid;
}
