/*
 * Checks whether the current community has a convenience store and, if it does, loads the store's
 * categories into a left-side menu that drives an embedded goods-list fragment. setupViews
 * registers a city-change receiver and starts checkConvenientStoreIsExits. A positive hasShop
 * answer leads to getData, which uses the saved location or first asks for a location fix, and
 * then to getDataFromServer. A non-empty category list builds the menu and hands its first entry
 * to the goods fragment; every other outcome shows the join layout instead of the normal one. The
 * city-change broadcast re-runs the whole check, and all steps share mCommunityId, mLat/mLng and
 * mLeftMenuList.
 */
package com.ixdelix.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.ixdelix.ApplyToSellerActivity;
import com.ixdelix.ChangeCityListActivity;
import com.ixdelix.R;
import com.ixdelix.adapter.ConvenienceStoreMenuListAdapter;
import com.ixdelix.entity.AppState;
import com.ixdelix.entity.CommunityEntity;
import com.ixdelix.entity.MapInfo;
import com.ixdelix.entity.NearlyShopEntity;
import com.ixdelix.global.Common;
import com.ixdelix.global.GlobalInterface;
import com.ixdelix.listener.ListViewItemListener;
import com.ixdelix.widget.ListViewForScrollView;
import com.cynora.framework.BaseFragment;
import com.cynora.framework.api.CallBack;
import com.cynora.framework.util.ToolUtil;
import com.cynora.framework.view.XZToast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConvenientStoreChildFragment extends BaseFragment {
    private View mView;
    private ViewPager mViewPager;
    private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();
    /**
     * Static, so the last tapped menu position is shared by every instance and outlives any single
     * fragment.
     */
    private static int mLeftPos = 0;

    private View mHeadView;
    private View mNewHeader, mOldHeader;
    private ListViewForScrollView scrollListView;

    private ArrayList<NearlyShopEntity> mLeftMenuList = new ArrayList<NearlyShopEntity>();
    private ConvenienceStoreMenuListAdapter mLeftMenuAdapter;

    /**
     * Stays 0 until a community is read. It keeps its previous value when no current community is
     * stored, and any value of 0 or below stops both server requests.
     */
    private int mCommunityId;
    private LinearLayout mNormalLayout, mJoinLayout;

    private TextView mHintMsg;
    LocationClient mLocationClient;
    /**
     * Empty until a saved location or a location fix supplies coordinates; getDataFromServer sends
     * lat/lng only when both are non-empty.
     */
    private String mLat = "", mLng = "";
    private int duration = 1000;

    private ConvenientStoreGoodsListFragment myFragment2;
    private CommunityEntity currentCommunityEntity;

    private ScrollView leftScrollView;
    private View bannerLine;

    public ConvenientStoreChildFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Reuses the view inflated earlier. Detaching it from its old parent first lets the same
        // View be returned again, because a View that still has a parent cannot be added to a new
        // container.
        if (mView != null) {
            ViewGroup vg = (ViewGroup) mView.getParent();
            if (vg != null) {
                vg.removeView(mView);
            }
        } else {
            mView = inflater
                    .inflate(R.layout.convenient_store_child_fragment, container, false);
        }
        return mView;
    }

    /**
     * Creates a location client only when none is pending, so repeated calls while a fix is
     * outstanding do not start a second request.
     */
    private void getLocationData() {
        showProgressDialog();
        if (mLocationClient == null) {
            mLocationClient = ToolUtil.getLocation(mContext, new BDLocationListener() {
                @Override
                public void onReceiveLocation(BDLocation location) {
                    // With no fix, the user is sent to pick a city; a successful fix is saved so
                    // the next getData can skip locating.
                    if (location == null) {
                        Intent intent = new Intent();
                        intent.setClass(mContext, ChangeCityListActivity.class);
                        startActivity(intent);
                    } else {
                        mLat = String.valueOf(location.getLatitude());
                        mLng = String.valueOf(location.getLongitude());
                        MapInfo info = new MapInfo();
                        info.setLat(String.valueOf(mLat));
                        info.setLon(String.valueOf(mLng));
                        Common.saveCurrentLocation(mContext, info);
                    }
                    // Stops and clears the client so a later call can create a fresh one and
                    // onDestroy has nothing left to stop.
                    if (mLocationClient != null) {
                        mLocationClient.stop();
                        mLocationClient = null;
                    }
                    // Runs on both paths. Without a fix, mLat/mLng keep their earlier values, or
                    // stay empty, so the request simply omits coordinates.
                    getDataFromServer();
                }
            });
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void registerBroadcastReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.xizuelife.intent.action.change_city");
        mContext.registerReceiver(mChangeCommunityReceiver, intentFilter);
    }

    @SuppressLint("InflateParams")
    @Override
    public void setupViews(View v) {
        super.setupViews(v);

        // Paired with the unregisterReceiver call in onDestroy.
        registerBroadcastReceiver();

        mJoinLayout = (LinearLayout) mView.findViewById(R.id.join_layout);
        mNormalLayout = (LinearLayout) mView.findViewById(R.id.normal_layout);
        mJoinLayout.setOnClickListener(this);
        mHintMsg = (TextView) mView.findViewById(R.id.convenient_hintmsg);
        // The goods fragment is declared in the layout and must be found before initLeftMenu calls
        // addFragment on it.
        myFragment2 = (ConvenientStoreGoodsListFragment) getChildFragmentManager().findFragmentById(R.id.goods_fragment);
        checkConvenientStoreIsExits();
    }

    /**
     * 读取社区与位置后从服务器获取数据，无位置时先定位
     */
    private void getData() {
        // Reads the stored community again, so a community chosen since the last check is used.
        currentCommunityEntity = Common.getCurrentCommunity(mContext);
        if (currentCommunityEntity != null) {
            mCommunityId = currentCommunityEntity.community.id;
        }
        MapInfo mapInfo = Common.getCurrentLocation(mContext);
        if (mapInfo != null) {
            mLat = mapInfo.getLat();
            mLng = mapInfo.getLon();
        }
        // A saved location takes priority; only when none is stored does the code request a fix,
        // which then calls getDataFromServer itself.
        if (mapInfo == null) {
            getLocationData();
        } else {
            getDataFromServer();
        }

    }

    // 左边滚动条 初始化
    private void initView() {
        leftScrollView = (ScrollView) mView.findViewById(R.id.left_scrollView);
        scrollListView = (ListViewForScrollView) mView
                .findViewById(R.id.friend_left_menu);
        // A cache colour hint of 0 is transparent, and a null divider removes the lines between
        // menu rows.
        scrollListView.setCacheColorHint(0);
        scrollListView.setDivider(null);

        bannerLine = mView.findViewById(R.id.banner_line);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.join_layout:
                startActivity(new Intent(mContext, ApplyToSellerActivity.class));
                break;
            default:
                break;
        }
    }

    private void initGridView(int duration) {
        addHeadView(duration);
    }

    /**
     * Re-runs the store check when the city-change action arrives. Null intents and intents
     * without an action are ignored.
     */
    private BroadcastReceiver mChangeCommunityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                return;
            }
            if (action.equals("com.xizuelife.intent.action.change_city")) {
                checkConvenientStoreIsExits();
            }
        }

    };

    /**
     * 检测当前社区是否有便利店
     */
    private void checkConvenientStoreIsExits() {
        // Refreshes mCommunityId from storage; if no community is stored, the last known id is
        // kept.
        currentCommunityEntity = Common.getCurrentCommunity(mContext);
        if (currentCommunityEntity != null) {
            mCommunityId = currentCommunityEntity.community.id;
        }
        // With no valid community, no request is made: the join layout is shown with a prompt to
        // choose a community.
        if (mCommunityId <= 0) {
            new XZToast(mContext, "社区不存在");
            mNormalLayout.setVisibility(View.GONE);
            mJoinLayout.setVisibility(View.VISIBLE);
            mHintMsg.setText("请选择社区");
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("comid", String.valueOf(mCommunityId));
        showProgressDialog("检测便利店中");
        String httpUrl = "https://www.shop.example/index.php" + GlobalInterface.COMHASSHOP;
        getData(new CallBack<JSONObject>() {

            @Override
            public void onComplete(boolean isOkay, JSONObject object) {
                hideProgressDialog();
                // A state code of 0 means success. Any other code falls through to the join layout
                // below.
                AppState state = new AppState(object.getString("state"));
                if (state != null && state.code == 0) {
                    JSONObject data = object.getJSONObject("data");
                    if (data != null && data.containsKey("hasShop")) {
                        // Example: hasShop 1 continues to getData; hasShop 0, or a data object
                        // without that key, shows the join layout.
                        if (data.getInteger("hasShop").intValue() == 1) {
                            getData();
                        } else {
                            mNormalLayout.setVisibility(View.GONE);
                            mJoinLayout.setVisibility(View.VISIBLE);
                        }
                    } else {
                        mNormalLayout.setVisibility(View.GONE);
                        mJoinLayout.setVisibility(View.VISIBLE);
                    }
                    return;
                }
                mNormalLayout.setVisibility(View.GONE);
                mJoinLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError(VolleyError error) {
                hideProgressDialog();
                new XZToast(mContext, error.getMessage());
            }
        }, httpUrl, params);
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
        // Checked after the coordinates are added. This returns before any progress dialog is
        // shown.
        if (mCommunityId <= 0) {
            new XZToast(mContext, "社区不存在");
            return;
        }
        params.put("comid", String.valueOf(mCommunityId));
        // The type parameter is always sent as 2.
        params.put("type", String.valueOf(2));
        showProgressDialog();
        String httpUrl = "https://www.shop.example/index.php" + GlobalInterface.NEARSHOPCAT;
        getData(new CallBack<JSONObject>() {

            @Override
            public void onError(VolleyError error) {
                hideProgressDialog();
                new XZToast(mContext, error.errorMsg);
            }

            @Override
            public void onComplete(boolean isOkay, JSONObject object) {
                hideProgressDialog();
                if (!isOkay) {
                    return;
                }
                // The data field is parsed as a JSON array of category entities.
                List<NearlyShopEntity> mShops = JSONObject.parseArray(
                        object.getString("data"), NearlyShopEntity.class);
                // Clearing before refilling makes a reload replace the menu contents instead of
                // appending to them.
                if (mLeftMenuList != null && mLeftMenuList.size() > 0) {
                    mLeftMenuList.clear();
                }
                // Only a non-empty list rebuilds the menu and shows the normal layout; an empty or
                // missing list shows the join layout.
                if (mShops != null && mShops.size() > 0) {
                    mLeftMenuList.addAll(mShops);
                    initView();
                    initLeftMenu();
                    mNormalLayout.setVisibility(View.VISIBLE);
                    mJoinLayout.setVisibility(View.GONE);
                } else {
                    mNormalLayout.setVisibility(View.GONE);
                    mJoinLayout.setVisibility(View.VISIBLE);
                }

            }
        }, httpUrl, params);
    }

    private void refreshBannerUrl(int duration) {
    }

    private void addHeadView(int duration) {
        refreshGirdView(duration);
    }

    private void addFragment(NearlyShopEntity evenEntity, int communityId) {
        // Passes the community id and category straight to the goods fragment found in setupViews.
        myFragment2.setValue(communityId, evenEntity);
    }

    private void initLeftMenu() {
        // A new adapter is built over mLeftMenuList on each load. A tapped row records its
        // position and broadcasts that category and the community id instead of calling the goods
        // fragment directly.
        mLeftMenuAdapter = new ConvenienceStoreMenuListAdapter(mContext,
                mLeftMenuList, 0, new ListViewItemListener() {
            @Override
            public void onItemBtnLongClick(View v, int position) {

            }

            @Override
            public void onItemBtnClick(View v, final int position) {
                mLeftPos = position;
                Intent intent = new Intent(
                        "com.xizuelife.intent.action.ACTION_LOADCONVENIENTSTOREGOODS");
                intent.putExtra("entitys",
                        (Serializable) mLeftMenuList.get(position));
                intent.putExtra("communityids", mCommunityId);
                mContext.sendBroadcast(intent);
            }
        });
        scrollListView.setAdapter(mLeftMenuAdapter);
        // Called only after the non-empty check in getDataFromServer, so index 0 exists; the first
        // category is shown without waiting for a tap.
        addFragment(mLeftMenuList.get(0), mCommunityId);

    }

    @Override
    public void onDestroy() {
        // Stops any location request still pending, so its callback does not run after the
        // fragment is destroyed.
        if (mLocationClient != null) {
            mLocationClient.stop();
            mLocationClient = null;
        }
        super.onDestroy();
        if (mChangeCommunityReceiver != null) {
            mContext.unregisterReceiver(mChangeCommunityReceiver);
        }
    }

    private void refreshGirdView(int duration) {
    }

}
