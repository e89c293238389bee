/*
 * Shows the results of a shop search for the keyword passed as "goodsname" in a pull-to-refresh
 * list. setupViews reads the intent, then either uses the location saved by Common or, when none
 * is saved, requests a fix; both paths end in getNearlyShopData, which fills nearlyOpenShopLit and
 * refreshes the adapter. Tapping a row requires a signed-in user and opens one of two detail
 * screens depending on the shop's uid field, and an overlay button scrolls back to the top.
 */
package com.ixdelix.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.ixdelix.ChangeCityListActivity;
import com.ixdelix.LoginActivity;
import com.ixdelix.NearShopDetailActivity;
import com.ixdelix.NotOpenShopActivity;
import com.ixdelix.R;
import com.ixdelix.adapter.NearyShopAdapter;
import com.ixdelix.entity.MapInfo;
import com.ixdelix.entity.NearlyOpenShopEntity;
import com.ixdelix.global.Common;
import com.ixdelix.global.GlobalInterface;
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
 * 搜索商城商家结果
 */
public class SearchMalSellerActivity extends BaseListActivity implements AdapterView.OnItemClickListener {
    private int mSearchType;
    private String mGoodsName;
    private ArrayList<NearlyOpenShopEntity> nearlyOpenShopLit;
    private NearyShopAdapter mAdapter;
    /**
     * Coordinates kept as text; they start empty, come from the saved location or a new fix, and
     * are reused by every refresh.
     */
    private String mLat = "";
    private String mLng = "";
    private ImageView goTopImageView;
    private LocationClient mLocationClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_mall_goods);

    }

    @Override
    public void setupViews() {
        super.setupViews();

        setTitleContent(R.drawable.back_btn, 0, "搜索商家结果");
        mTitleLayout.setBackgroundColor(Color.parseColor("#1FA66B"));
        mSearchType = getIntent().getIntExtra("searchtype", 0);
        mGoodsName = getIntent().getStringExtra("goodsname");
        goTopImageView = (ImageView) findViewById(R.id.img_overlay);
        goTopImageView.setOnClickListener(this);
        mListView.setOnItemClickListener(this);
        nearlyOpenShopLit = new ArrayList<NearlyOpenShopEntity>();
        // With a saved location the first search starts at once; only when nothing is saved does
        // the screen wait for a location fix.
        MapInfo mapInfo = Common.getCurrentLocation(mContext);
        if (mapInfo != null) {
            mLat = mapInfo.getLat();
            mLng = mapInfo.getLon();
        }

        if (mapInfo == null) {
            getLocationData();
        } else {
            getNearlyShopData("" + mLat, "" + mLng, false);
        }
    }

    /**
     * Starts a location request if none is pending. No fix opens the city list and sends no
     * search; a fix stores the coordinates and runs the first search. The client is then stopped
     * and cleared, and the current coordinates are saved for later use, even when they are still
     * empty.
     */
    private void getLocationData() {
        if (mLocationClient == null) {
            mLocationClient = ToolUtil.getLocation(mContext, new BDLocationListener() {
                @Override
                public void onReceiveLocation(BDLocation bdLocation) {
                    if (bdLocation == null) {
                        Intent intent = new Intent();
                        intent.setClass(mContext, ChangeCityListActivity.class);
                        startActivity(intent);
                    } else {
                        mLat = String.valueOf(bdLocation.getLatitude());
                        mLng = String.valueOf(bdLocation.getLongitude());
                        Log.e("LoveLift::", String.valueOf(mLat) + "----weidu:" + String.valueOf(mLng));
                        //获取附近店铺数据
                        getNearlyShopData("" + mLat, "" + mLng, false);
                    }
                    if (mLocationClient != null) {
                        mLocationClient.stop();
                        mLocationClient = null;
                    }
                    MapInfo currentLoctionInfo = new MapInfo();
                    currentLoctionInfo.setLat(String.valueOf(mLat));
                    currentLoctionInfo.setLon(String.valueOf(mLng));
                    Common.saveCurrentLocation(mContext, currentLoctionInfo);
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // Stops a location request still pending when the screen closes.
        if (mLocationClient != null) {
            mLocationClient.stop();
            mLocationClient = null;
        }
        super.onDestroy();
    }


    /**
     * Sends the keyword search with the uid, type "1" and searchtype "2". A missing uid or keyword
     * shows a toast and sends nothing. isLoadMore false clears the old rows in the callback; true
     * keeps them and appends.
     */
    private void getNearlyShopData(String lat, String lng, boolean isLoadMore) {
        String uid = Common.getUid(mContext);
        if (TextUtils.isEmpty(uid)) {
            new XZToast(mContext, "用户不存在");
            return;
        }
        if (TextUtils.isEmpty(mGoodsName)) {
            new XZToast(mContext, "搜索内容不存在");
            return;
        }
        Map<String, String> param = new HashMap<String, String>();
        param.put("uid", uid);
        param.put("keyword", mGoodsName);
        param.put("type", "1");
        param.put("searchtype", "2");

        // Position is optional: it is added only when both values are non-empty and neither
        // contains this marker text; otherwise the search goes out without lat and lng.
        if (!TextUtils.isEmpty(lat) && !TextUtils.isEmpty(lng)) {
            if (!lat.contains("4.9E-324") && !lng.contains("4.9E-324")) {
                param.put("lat", lat);
                param.put("lng", lng);
            }
        }

        showProgressDialog();
        getListData(isLoadMore, new CallBack<JSONObject>() {
            @Override
            public void onError(VolleyError e) {
                hideProgressDialog();
            }

            @Override
            public void onComplete(boolean isSuccess, JSONObject result) {
                hideProgressDialog();
                if (!isSuccess) {
                    return;
                }
                String echoData = result.getString("data");
                List<NearlyOpenShopEntity> entities = JSONObject.parseArray(echoData, NearlyOpenShopEntity.class);
                //如果是下拉刷新需要清除数据
                if (!isLoadMore && nearlyOpenShopLit != null && nearlyOpenShopLit.size() > 0) {
                    nearlyOpenShopLit.clear();
                }
                // An empty or unparsed page adds nothing, so a refresh that returns no rows leaves
                // the list empty.
                if (entities != null && entities.size() > 0) {
                    nearlyOpenShopLit.addAll(entities);
                }
                updateListView();
            }

        }, "https://www.coupon-market.example/index.php" + GlobalInterface.SHOPSEARCH, param);
    }

    /**
     * The adapter is built once over nearlyOpenShopLit, which is filled in place, so later loads
     * only need a notify.
     */
    private void updateListView() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        } else {
            mAdapter = new NearyShopAdapter(mContext, nearlyOpenShopLit);
            mListView.setAdapter(mAdapter);
        }
    }

    @Override
    protected void onRefreshStateChanged(int state, PullToRefreshBase refreshView) {
        // State 1 reloads from the start, state 2 fetches more with the same stored coordinates;
        // other states are ignored.
        if (state == 1) {
            getNearlyShopData("" + mLat, "" + mLng, false);
        } else if (state == 2) {
            getNearlyShopData("" + mLat, "" + mLng, true);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the list header, so position 1 maps to entry 0.
        int pos = position - 1;
        if (pos < 0) {
            return;
        }
        // Opening a shop needs a signed-in user; without a uid the login screen opens instead.
        if (TextUtils.isEmpty(Common.getUid(mContext))) {
            Intent intent = new Intent();
            intent.setClass(mContext, LoginActivity.class);
            startActivity(intent);
            return;
        }
        NearlyOpenShopEntity item = nearlyOpenShopLit.get(pos);
        Intent intent = new Intent();
        // An empty uid or "0" routes to NotOpenShopActivity, any other uid to
        // NearShopDetailActivity; both receive the shop id under "id".
        if (TextUtils.isEmpty(item.uid) || item.uid.equals("0")) {
            intent.setClass(mContext, NotOpenShopActivity.class);
            intent.putExtra("id", item.id);
            startActivity(intent);
        } else {
            intent.putExtra("id", item.id);
            intent.setClass(mContext, NearShopDetailActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View view) {
        // The base handler runs first; this adds the back button and scrolling the list to its
        // first row.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.leftlayout:
                finish();
                break;
            case R.id.img_overlay:
                mListView.setSelection(0);
                break;
        }
    }
}
