/*
 * Lists the user's member shops near their position in a pull-to-refresh list and opens a shop's
 * detail screen when one is tapped. setupViews takes coordinates from the cached location when
 * there is one; otherwise it starts a location request whose first result triggers the load.
 * getVipShopData sends the uid and coordinates. It accepts only responses with a zero state code,
 * and then replaces or extends mList depending on whether the pull was a refresh or a load-more.
 * The location client is stopped after its first result or when the activity is destroyed.
 */
package com.ixdelix;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.ixdelix.adapter.MyVipAdapter;
import com.ixdelix.entity.AppState;
import com.ixdelix.entity.MapInfo;
import com.ixdelix.entity.MemberShop;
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
 * My vip shop list
 */
public class MyVipActivity extends BaseListActivity implements
        AdapterView.OnItemClickListener {

    private List<MemberShop> mList = new ArrayList<MemberShop>();//会员店铺列表
    private MyVipAdapter mAdapter;
    private LinearLayout mNoVipLayout;

    /**
     * Coordinates kept as strings; they are empty until a cached or fresh location supplies them,
     * and getVipShopData makes no request while either one is empty.
     */
    private String mLat = "";
    private String mLng = "";
    /**
     * Non-null only while a location request is pending; it is cleared after the first result and
     * on destroy.
     */
    private LocationClient mLocationClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_vip_list);
    }

    @Override
    protected void onDestroy() {
        // Stops a location request that is still pending when the screen closes.
        if (mLocationClient != null) {
            mLocationClient.stop();
            mLocationClient = null;
        }
        super.onDestroy();
    }

    @Override
    public void setupViews() {
        super.setupViews();
        setRightTextTitleContent(R.drawable.back_btn, "筛选", mContext.getResources().getString(R.string.my_vip));
        mRightTextBtn.setVisibility(View.GONE);
        mTitleLayout.setBackgroundColor(mContext.getResources().getColor(R.color.new_top_title_color));
        mListView.setVisibility(View.VISIBLE);
        mListView.setOnItemClickListener(this);

        MapInfo mapInfo = Common.getCurrentLocation(mContext);
        if (mapInfo != null) {
            mLat = mapInfo.getLat();
            mLng = mapInfo.getLon();
        }

        // With no cached location, the list request waits for the location callback.
        if (mapInfo == null) {
            getLocationData();
        } else {
            getVipShopData(false);
        }
    }

    /*
     * get my location
     */
    private void getLocationData() {
        // This guard stops a second call from starting another request while one is pending.
        if (mLocationClient == null) {
            mLocationClient = ToolUtil
                    .getLocation(mContext,
                            new BDLocationListener() {
                                @Override
                                public void onReceiveLocation(
                                        BDLocation location) {
                                    // With no fix, the user is sent to city selection, and mLat
                                    // and mLng keep their previous values.
                                    if (location == null) {
                                        Intent intent = new Intent();
                                        intent.setClass(mContext,
                                                ChangeCityListActivity.class);
                                        startActivity(intent);
                                    } else {
                                        mLat = location.getLatitude() + "";
                                        mLng = location.getLongitude() + "";
                                        Log.e("LoveLift::", mLat + "----weidu:"
                                                + mLng);

                                        getVipShopData(false);
                                    }
                                    // Stopping after the first result means the callback runs once
                                    // per request.
                                    if (mLocationClient != null) {
                                        mLocationClient.stop();
                                        mLocationClient = null;
                                    }
                                    // Saves the current coordinates through
                                    // Common.saveCurrentLocation; this runs in both branches
                                    // above.
                                    MapInfo mapInfo = new MapInfo();
                                    mapInfo.setLat(mLat);
                                    mapInfo.setLon(mLng);
                                    Common.saveCurrentLocation(mContext,
                                            mapInfo);

                                }
                            });
        }
    }

    /**
     * 获取VIP列表
     */
    private void getVipShopData(final boolean loadMore) {
        String uid = Common.getUid(mContext);
        // A missing uid or missing coordinates end here with a toast, with no request made and no
        // progress dialog shown.
        if(TextUtils.isEmpty(uid)){
            new XZToast(mContext,"用户不存在");
            return;
        }
        if (TextUtils.isEmpty(mLat) || TextUtils.isEmpty(mLng)) {
            new XZToast(mContext, "请检测是否为该运用开启定位服务");
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", uid);
        params.put("lat", mLat);
        params.put("lng", mLng);
        showProgressDialog();
        // loadMore is passed on to getListData and also decides below whether the old rows are
        // kept.
        getListData(loadMore, new CallBack<JSONObject>() {
            @Override
            public void onComplete(boolean success, JSONObject object) {
                hideProgressDialog();
                if (!success) {
                    return;
                }
                AppState state = new AppState(object.getString("state"));
                if (state == null) {
                    new XZToast(mContext, "加载数据失败");
                    return;
                }
                // A non-zero state code shows the server's errorMsg, or a generic failure text
                // when that is empty, and leaves the list unchanged.
                if (state.code != 0) {
                    String msg = state.errorMsg;
                    if (TextUtils.isEmpty(msg)) {
                        msg = "加载数据失败";
                    }
                    new XZToast(mContext, msg);
                    return;
                }

                // A refresh replaces the rows; a load-more appends to them.
                if (!loadMore && mList != null
                        && mList.size() > 0) {
                    mList.clear();
                }
                List<MemberShop> list = JSON.parseArray(object
                        .getString("data"), MemberShop.class);
                if (list != null && list.size() > 0) {
                    mList.addAll(list);
                }

                updateListView();
            }

            @Override
            public void onError(VolleyError error) {
                hideProgressDialog();
                new XZToast(mContext, error.getMessage());
            }
        }, "https://www.shop-app.example/index.php" + GlobalInterface.MEMBERSHOP, params);
    }

    private void updateListView() {
        // The adapter is created once over mList; later results only notify it.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        } else {
            mAdapter = new MyVipAdapter(mContext, mList);
            mListView.setAdapter(mAdapter);
        }
    }

    @Override
    protected void onRefreshStateChanged(int state, PullToRefreshBase ref) {
        // 1: pull down to refresh, 2: pull up to load more
        if (state == 1) {
            // A pull-down refresh reloads with loadMore false, and a pull-up passes true.
            getVipShopData(false);
        } else if (state == 2) {
            getVipShopData(true);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        hideKeyboard();

        if (v.getId() == R.id.leftlayout) {
            finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position 0 is the pull-to-refresh header
        int pos = position - 1;
        // Taps on the header, or on any position past the data, are ignored.
        if (pos < 0 || pos >= mList.size())
            return;
        MemberShop data = mList.get(pos);

        Intent intent = new Intent(mContext, NearShopDetailActivity.class);
        // The shop id is passed to the detail screen under the key id.
        intent.putExtra("id", data.id);
        startActivity(intent);
    }
}
