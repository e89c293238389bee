/*
 * Lists physical stores near the user where goods can be exchanged. Results page in through the
 * pull-to-refresh list inherited from PhotoListActivity. The query needs the user id and a
 * latitude and longitude. setupViews uses a cached location if it has both coordinates, and
 * otherwise requests a one-time location fix, caches it, and then loads. A refresh replaces
 * mVipList and a load-more appends to it. Tapping a row opens the store detail, or the login
 * screen when no user id is stored.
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
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.ixdelix.adapter.ExperienceShopListAdapter;
import com.ixdelix.entity.MapInfo;
import com.ixdelix.entity.PhysicalStoreGoods;
import com.ixdelix.global.Common;
import com.ixdelix.global.GlobalInterface;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.cynora.framework.api.CallBack;
import com.cynora.framework.util.ToolUtil;
import com.cynora.framework.view.XZToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 线下商品兑换体验店
 */
public class ExperienceShopActivity extends PhotoListActivity implements
        AdapterView.OnItemClickListener {

    /**
     * Stores accumulated across pages; the adapter renders this same list.
     */
    private List<PhysicalStoreGoods> mVipList = new ArrayList<PhysicalStoreGoods>();
    private ExperienceShopListAdapter mAdapter;

    /**
     * Non-null only while a location fix is pending; cleared once a fix arrives or the activity is
     * destroyed.
     */
    LocationClient mLocationClient;

    /**
     * Coordinates kept as strings because they are sent as request parameters and cached as such.
     */
    private String mLat, mLng;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.goods_collection);
    }

    @Override
    protected void onDestroy() {
        // Stops a pending location request so no fix is handled after the activity is gone.
        if (mLocationClient != null) {
            mLocationClient.stop();
            mLocationClient = null;
        }
        super.onDestroy();
    }

    @Override
    public void setupViews() {
        super.setupViews();
        setTitleLayout("线下商品兑换体验店");
        mListView.setDivider(null);
        mListView.setOnItemClickListener(this);
        MapInfo mapInfo = Common.getCurrentLocation(mContext);
        if (mapInfo != null) {
            mLat = mapInfo.getLat();
            mLng = mapInfo.getLon();
        }
        // 判断未获取或者未有经纬度
        if (TextUtils.isEmpty(mLat) || TextUtils.isEmpty(mLng)) {
            getLocationData();
        } else {
            getData(false);
        }
    }

    // 获取位置信息
    private void getLocationData() {
        // The null check stops repeated calls from starting a second client while a fix is still
        // pending.
        if (mLocationClient == null) {
            mLocationClient = ToolUtil.getLocation(mContext, new BDLocationListener() {
                @Override
                public void onReceiveLocation(BDLocation location) {
                    double lat = location.getLatitude();
                    double lon = location.getLongitude();
                    mLat = String.valueOf(lat);
                    mLng = String.valueOf(lon);
                    // The client is stopped and dropped after the first fix, so each request is
                    // one-shot and a later call can create a new client.
                    if (mLocationClient != null) {
                        mLocationClient.stop();
                        mLocationClient = null;
                    }
                    MapInfo item = new MapInfo();
                    item.setLat(String.valueOf(mLat));
                    item.setLon(String.valueOf(mLng));
                    // Caches the fix through Common so later visits can skip the location request.
                    Common.saveCurrentLocation(mContext, item);
                    if (!TextUtils.isEmpty(mLat) && !TextUtils.isEmpty(mLng)) {
                        getData(false);
                    }
                }
            });
        }
    }

    private void getData(final boolean isLoadmore) {
        String uid = Common.getUid(mContext);
        // Without a user id, the method shows a toast and sends no request, so the current list is
        // left unchanged.
        if (TextUtils.isEmpty(uid)) {
            new XZToast(mContext, "用户不存在");
            return;
        }
        Map<String, String> map = new HashMap();
        map.put("uid", uid);
        map.put("lat", mLat);
        map.put("lng", mLng);
        showProgressDialog();
        // isLoadmore is passed on to getListData and also decides below whether the results
        // replace or extend the list.
        getListData(isLoadmore, new CallBack<JSONObject>() {
            @Override
            public void onError(VolleyError error) {
                hideProgressDialog();
            }

            @Override
            public void onComplete(boolean result, JSONObject root) {
                hideProgressDialog();
                if (!result) {
                    return;
                }
                List<PhysicalStoreGoods> list = JSONArray.parseArray(root.getString("data"),
                        PhysicalStoreGoods.class);
                // A refresh clears the list before adding results. A load-more appends them. An
                // empty or missing page adds nothing.
                if (!isLoadmore) {
                    mVipList.clear();
                }
                if (list != null && list.size() != 0) {
                    mVipList.addAll(list);
                }
                updateListView();
            }
        }, "https://www.server.example/index.php" + GlobalInterface.EXCHANGESHOP, map);
    }

    private void updateListView() {
        // The adapter is created on the first result and only notified afterwards.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        } else {
            mAdapter = new ExperienceShopListAdapter(mContext, mVipList);
            mListView.setAdapter(mAdapter);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.leftlayout:
                finish();
                break;
        }
    }

    @Override
    protected void onRefreshStateChanged(int code, PullToRefreshBase refreshView) {
        // Code 1 reloads from the start and code 2 fetches the next page; other codes are ignored.
        if (code == 1) {
            getData(false);
        } else if (code == 2) {
            getData(true);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position is shifted down by one, so a tap at position 3 opens mVipList item 2.
        // Positions that map outside the list, such as 0, do nothing.
        final int p = position - 1;
        if (p >= 0 && p < mVipList.size()) {
            // With no stored user id, the tap opens the login screen instead of the detail.
            if (TextUtils.isEmpty(Common.getUid(mContext))) {
                Intent i = new Intent();
                i.setClass(mContext, LoginActivity.class);
                startActivity(i);
            } else {
                PhysicalStoreGoods item = mVipList.get(p);
                Intent i = new Intent();
                i.putExtra("id", item.id);
                i.setClass(mContext, NearShopDetailActivity.class);
                startActivity(i);
            }
        }
    }
}
