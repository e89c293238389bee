/*
 * Shows a pull-to-refresh list of coupons in one of two modes chosen by the "ismycoupon" intent
 * extra: the signed-in user's own coupons, fetched by uid, or the coupons of the shop named by the
 * "shopperId" extra. setupViews picks the mode, sends the first request and builds the adapter
 * over the matching list. Each request callback clears or appends to that same list and calls
 * updateListView, so the adapter sees the change. Row buttons either use one of the user's coupons
 * after a confirmation dialog or claim a shop coupon. A broadcast receiver registered in onCreate
 * and unregistered in onDestroy reloads the user's list when its action arrives.
 */
package com.ixdelix.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.ixdelix.ChangeCityListActivity;
import com.ixdelix.LoginActivity;
import com.ixdelix.R;
import com.ixdelix.adapter.SameCityConpusAdapter;
import com.ixdelix.entity.MapInfo;
import com.ixdelix.entity.NearlyShopConpusEntity;
import com.ixdelix.global.Common;
import com.ixdelix.global.GlobalInterface;
import com.ixdelix.listener.ListViewItemListener;
import com.ixdelix.widget.DialogManager;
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
 * 本市优惠券
 */
public class SamaCityConpusActivity extends BaseListActivity implements AdapterView.OnItemClickListener {
    /**
     * Action the receiver listens for; a broadcast with this action reloads the user's coupons,
     * but only while the screen is in my-coupon mode.
     */
    public static final String ACTION_REFRESH_MY_CONPUS_LIST = "com.lovelife.intent.action.refresh.myconpus.list";
    private LocationClient mLocationClient;
    /**
     * Mode flag read from the intent in setupViews; the choice of list, request method, adapter
     * contents and detail extras all branch on it.
     */
    private boolean isMyCoupon = false;
    /**
     * Coordinates written by the location callback and then saved through
     * Common.saveCurrentLocation; they stay 0 until a fix arrives.
     */
    private double mLat = 0;
    private double mLng = 0;
    /**
     * Both lists are created once and never replaced, because the adapter keeps the list it was
     * built with; requests clear and refill them in place so notifyDataSetChanged shows the new
     * rows.
     */
    private ArrayList<NearlyShopConpusEntity> shopConpusLists = new ArrayList<NearlyShopConpusEntity>();
    private ArrayList<NearlyShopConpusEntity> myConpusLists = new ArrayList<NearlyShopConpusEntity>();
    private SameCityConpusAdapter sameCityConpusAdapter;
    /**
     * Shop id sent as "id" when loading shop coupons; it is null if the intent has no such extra.
     */
    private String shopperId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.same_city_conpus);
        // Registering here keeps the receiver active for the whole life of the activity; onDestroy
        // unregisters it through the same context.
        registerRefreshBrocast();
    }

    /**
     * 注册监听
     */
    private void registerRefreshBrocast() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_REFRESH_MY_CONPUS_LIST);
        mContext.registerReceiver(refreshBrocastReceiver, filter);
    }

    //刷新用户卡券信息
    BroadcastReceiver refreshBrocastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ACTION_REFRESH_MY_CONPUS_LIST.equals(intent.getAction())) {
                if (isMyCoupon) {//我的卡券，要刷新信息
                    getMyConpusList(false);
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (refreshBrocastReceiver != null) {
            // Matches the registration in onCreate; a receiver left registered would keep this
            // destroyed activity referenced.
            mContext.unregisterReceiver(refreshBrocastReceiver);
        }
    }

    @Override
    public void setupViews() {
        super.setupViews();
        Intent intent = getIntent();
        // A missing "ismycoupon" extra defaults to the shop coupon list.
        isMyCoupon = intent.getBooleanExtra("ismycoupon", false);
        shopperId = intent.getStringExtra("shopperId");

        if (isMyCoupon) {
            setTitleContent(R.drawable.back_btn, 0, mContext.getResources().getString(R.string.my_conpus));
        } else {
            setTitleContent(R.drawable.back_btn, 0, mContext.getResources().getString(R.string.same_city_conpus_title));
        }

        mTitleLayout.setBackgroundColor(mContext.getResources().getColor(R.color.new_top_title_color));
        mListView.setOnItemClickListener(this);
        // The first load passes isLoadMore false so the list starts from a cleared state;
        // updateListView right after creates the adapter at once, so the list shows empty until
        // the response arrives.
        if (isMyCoupon) {
            getMyConpusList(false);
        } else {
            getManagerConpusList(false);
        }
        updateListView();
    }

    /**
     * Loads the signed-in user's coupons. Without a uid it opens the login screen and sends
     * nothing, leaving the list as it was. isLoadMore goes to getListData and, in the callback,
     * decides whether the old rows are cleared (false) or kept with the new page appended (true).
     */
    private void getMyConpusList(boolean isLoadMore) {
        final String uid = Common.getUid(mContext);
        if (TextUtils.isEmpty(uid)) {
            Intent intent = new Intent();
            intent.setClass(mContext, LoginActivity.class);
            startActivity(intent);
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("uid", uid);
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
                // The "data" field is parsed as a JSON array of entities; if parsing yields null
                // nothing is added, but on a refresh the old rows have already been cleared by
                // then.
                String data = result.getString("data");
                Log.e("json_data", String.valueOf(data));
                List<NearlyShopConpusEntity> entities = JSONObject.parseArray(data, NearlyShopConpusEntity.class);
                //如果是下拉刷新需要清除数据
                if (!isLoadMore && myConpusLists != null && myConpusLists.size() > 0) {
                    myConpusLists.clear();
                }
                if (entities != null) {
                    myConpusLists.addAll(entities);
                }
                updateListView();
            }

        }, "https://www.coupon-market.example/index.php" + GlobalInterface.MY_CONPUNS_LISTS, params);
    }

    /**
     * Loads the coupons of the shop in shopperId, with action "1", into shopConpusLists in the
     * same clear-or-append way as the user list. It is also the reload run after a coupon is
     * claimed.
     */
    private void getManagerConpusList(boolean isLoadMore) {
        Map<String, String> params = new HashMap<>();
        params.put("id", shopperId);
        params.put("action", String.valueOf(1));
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
                String data = result.getString("data");
                Log.e("json_data", String.valueOf(data));
                List<NearlyShopConpusEntity> entities = JSONObject.parseArray(data, NearlyShopConpusEntity.class);
                //如果是下拉刷新需要清除数据
                if (!isLoadMore && shopConpusLists != null && shopConpusLists.size() > 0) {
                    shopConpusLists.clear();
                }
                if (entities != null) {
                    shopConpusLists.addAll(entities);
                }
                updateListView();
            }

        }, "https://www.coupon-market.example/index.php" + GlobalInterface.NEARSHOP_CONPUNS_LISTS, params);
    }

    /**
     * Requests shop coupons by position instead of by shop id, into the same shopConpusLists. Both
     * coordinates must be non-empty or it returns without a request. isLoadUi true skips showing
     * the progress dialog, though the callback still hides it.
     */
    private void getShopConpusList(String lat, String lng, boolean isLoadMore, boolean isLoadUi) {
        if (TextUtils.isEmpty(lat) || TextUtils.isEmpty(lng)) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(lat)) {
            params.put("lat", lat);
        }
        if (!TextUtils.isEmpty(lng)) {
            params.put("lng", lng);
        }
        if (!isLoadUi) {
            showProgressDialog();
        }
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
                String data = result.getString("data");
                Log.e("json_data", String.valueOf(data));
                List<NearlyShopConpusEntity> entities = JSONObject.parseArray(data, NearlyShopConpusEntity.class);
                //如果是下拉刷新需要清除数据
                if (!isLoadMore && shopConpusLists != null && shopConpusLists.size() > 0) {
                    shopConpusLists.clear();
                }
                if (entities != null) {
                    shopConpusLists.addAll(entities);
                }
                updateListView();
            }

        }, "https://www.coupon-market.example/index.php" + GlobalInterface.NEARSHOP_CONPUNS_LISTS, params);
    }

    /**
     * Shows the progress dialog, then starts a location request unless one is already pending.
     * With no fix it opens the city list; with a fix it loads coupons near that position. Either
     * way the client is stopped and cleared, so the next call starts a fresh request, and the
     * current mLat and mLng are saved, still 0 if no fix has ever arrived.
     */
    private void getLocationData(final boolean isLoadUi) {
        showProgressDialog();
        if (mLocationClient == null) {
            mLocationClient = ToolUtil.getLocation(mContext, new BDLocationListener() {
                @Override
                public void onReceiveLocation(BDLocation bdLocation) {
                    if (bdLocation == null) {
                        Intent intent = new Intent();
                        intent.setClass(mContext, ChangeCityListActivity.class);
                        startActivity(intent);
                    } else {
                        mLat = bdLocation.getLatitude();
                        mLng = bdLocation.getLongitude();

                        Log.e("LoveLift::", String.valueOf(mLat) + "----weidu:" + String.valueOf(mLng));
                        //获取附近店铺优惠券列表
                        getShopConpusList("" + mLat, "" + mLng, false, isLoadUi);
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

    /**
     * Builds the adapter once, over the list that matches the mode, and afterwards only notifies
     * it; since the lists are changed in place, a notify is enough to redraw after every load.
     */
    private void updateListView() {
        if (sameCityConpusAdapter != null) {
            sameCityConpusAdapter.notifyDataSetChanged();
        } else {
            if (isMyCoupon) {
                sameCityConpusAdapter = new SameCityConpusAdapter(mContext, isMyCoupon, myConpusLists, mListener);
            } else {
                sameCityConpusAdapter = new SameCityConpusAdapter(mContext, isMyCoupon, shopConpusLists, mListener);
            }
            mListView.setAdapter(sameCityConpusAdapter);
        }
    }

    @Override
    public void onClick(View v) {
        hideKeyboard();
        // Only the back button in the title bar is handled here.
        switch (v.getId()) {
            case R.id.leftlayout:
                finish();
                break;
        }
    }

    /**
     * 弹出確認使用對話框
     *
     * @param v
     */
    private void showSelectDiaglog(View v, String message, final int position, final String id) {
        // The confirm callback closes the dialog and then uses the coupon; the cancel callback
        // only closes the dialog.
        DialogManager.showSelectGiveFriendsAlertDialog(this, mContext, v, message, "", new DialogManager.selectGiveFriendsListener() {
            @Override
            public void selectFriend() {
                DialogManager.dismiss();
                useConpus(id, position);
            }

            @Override
            public void cancleSelect() {
                DialogManager.dismiss();
            }
        });
    }

    /**
     * Marks one of the user's coupons as used on the server. On success the row at position in
     * myConpusLists gets isuse "1" locally rather than reloading the list, and a broadcast lets
     * other screens refresh the user's coupon count. position must still index the same entry when
     * the response arrives.
     */
    private void useConpus(String id, final int position) {
        final String uid = Common.getUid(mContext);
        if (TextUtils.isEmpty(uid)) {
            Intent intent = new Intent();
            intent.setClass(mContext, LoginActivity.class);
            startActivity(intent);
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("uid", uid);
        params.put("couponsid", id);
        showProgressDialog();
        getData(new CallBack<JSONObject>() {
            @Override
            public void onError(VolleyError e) {
                hideProgressDialog();
                // Request errors are shown to the user as a toast carrying the error's message.
                new XZToast(mContext, e.errorMsg);
            }

            @Override
            public void onComplete(boolean isSuccess, JSONObject result) {
                hideProgressDialog();
                if (!isSuccess || result == null) {
                    return;
                }
                result.getString("data");
                myConpusLists.get(position).isuse = "1";
                updateListView();
                mContext.sendBroadcast(new Intent("com.xizuelife.intent.action.ACTION_REFRESH_USER_CONPUS_NUM"));
            }

        }, "https://www.coupon-market.example/index.php" + GlobalInterface.USE_CONOUS, params);
    }

    /**
     * Claims a shop coupon for the signed-in user; after success the shop list is reloaded from
     * the first page so its rows reflect the claim. Like the other user actions it opens the login
     * screen when there is no uid.
     */
    private void getConpus(String id) {
        final String uid = Common.getUid(mContext);
        if (TextUtils.isEmpty(uid)) {
            Intent intent = new Intent();
            intent.setClass(mContext, LoginActivity.class);
            startActivity(intent);
            return;
        }

        Map<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(uid)) {
            params.put("uid", uid);
        }
        // A coupon id that is empty is left out of the request parameters.
        if (!TextUtils.isEmpty(id)) {
            params.put("couponsid", id);
        }
        showProgressDialog();
        getData(new CallBack<JSONObject>() {
            @Override
            public void onError(VolleyError e) {
                hideProgressDialog();
                new XZToast(mContext, e.errorMsg);
            }

            @Override
            public void onComplete(boolean isSuccess, JSONObject result) {
                hideProgressDialog();
                //领取成功
                if (!isSuccess) {
                    return;
                }
                Log.i("dtr", result.toJSONString());
                getManagerConpusList(false);//刷新列表

            }

        }, "https://www.coupon-market.example/index.php" + GlobalInterface.GET_CONOUS, params);
    }


    /**
     * Adapter positions count the header row, so the list index is position - 1: tapping position
     * 3 opens entry 2. The entry is passed as a Serializable extra under a key that depends on the
     * mode, together with the mode flag.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 列表头部不对应任何优惠券
        if (position - 1 < 0) {
            return;
        }
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isMyCoupon", isMyCoupon);
        if (isMyCoupon) {
            bundle.putSerializable("myConpus", myConpusLists.get(position - 1));
        } else {
            bundle.putSerializable("shopConpus", shopConpusLists.get(position - 1));
        }
        intent.putExtras(bundle);
        intent.setClass(this, SameCityConpusDetailsActivity.class);
        startActivity(intent);
    }

    /**
     * State 1 reloads from the start with the old rows cleared, state 2 appends the next page, and
     * any other state does nothing. In shop mode both refresh by shop id.
     */
    @Override
    protected void onRefreshStateChanged(int state, PullToRefreshBase refreshView) {
        if (isMyCoupon) {
            if (state == 1) {
                getMyConpusList(false);
            } else if (state == 2) {
                getMyConpusList(true);
            }
        } else {
            if (state == 1) {
                getManagerConpusList(false);
            } else if (state == 2) {
                getManagerConpusList(true);
            }
        }
    }
    /**
     * Handles the button inside a row; the position it receives indexes the list directly. In
     * my-coupon mode it asks for confirmation before using the coupon; in shop mode it claims the
     * coupon at once. Rows with an empty id are ignored.
     */
    ListViewItemListener mListener = new ListViewItemListener() {
        @Override
        public void onItemBtnClick(View v, int position) {
            if (isMyCoupon) {
                NearlyShopConpusEntity entity = myConpusLists.get(position);
                if (!TextUtils.isEmpty(entity.id)) {
                    showSelectDiaglog(v, "确定使用吗？", position, entity.id);
                }
            } else {
                NearlyShopConpusEntity entity = shopConpusLists.get(position);
                if (!TextUtils.isEmpty(entity.id)) {
                    getConpus(entity.id);
                }
            }
        }

        // Long presses on row buttons do nothing.
        @Override
        public void onItemBtnLongClick(View v, int position) {
        }

    };
}
