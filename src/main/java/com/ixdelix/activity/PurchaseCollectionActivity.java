/*
 * Shows the shops the logged-in user has collected, fetched from the collection list endpoint with
 * action 7. setupViews does the first load. A pull-down refresh reloads and replaces the list, and
 * load-more appends to it. A broadcast of ACTION_REFRESH_SHOP_COLLECTION_LIST triggers a fresh
 * reload. Without a uid the user is sent to LoginActivity instead of fetching, and tapping a row
 * opens that shop's detail screen.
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

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.ixdelix.LoginActivity;
import com.ixdelix.R;
import com.ixdelix.adapter.MyCollectionShopAdapter;
import com.ixdelix.entity.Shop;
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

public class PurchaseCollectionActivity extends BaseListActivity implements AdapterView.OnItemClickListener{
    /**
     * Other screens can broadcast this action to make the list reload from the start.
     */
    public static final String ACTION_REFRESH_SHOP_COLLECTION_LIST = "com.lovelife.intent.action.ACTION_REFRESH_SHOP_COLLECTION_LIST";
    private MyCollectionShopAdapter shopAdapter;
    private List<Shop> shopList = new ArrayList<Shop>();// 收藏的商铺列表
    /**
     * Sent as the "action" request parameter; the refresh handlers pass the literal 7, which is
     * the same value.
     */
    private int actionType = 7;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.purchase_collection_view);
        registerRefreshBrocast();
    }

    private void registerRefreshBrocast() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_REFRESH_SHOP_COLLECTION_LIST);
        mContext.registerReceiver(refreshBrocastReceiver, filter);
    }

    @Override
    public void setupViews() {
        super.setupViews();
        setTitleContent(R.drawable.back_btn, 0, mContext.getResources().getString(R.string.purchase_collection_title));
        mTitleLayout.setBackgroundColor(mContext.getResources().getColor(R.color.purchase_theme_color));
        getMyCollectionData(false, actionType);
        mListView.setOnItemClickListener(this);
    }

    /**
     * A fresh load (isLoadMore false) replaces shopList and a load-more appends to it. In both
     * cases the progress dialog is hidden before the result is checked, so it closes on error and
     * on a failed result alike.
     */
    private void getMyCollectionData(final boolean isLoadMore, int actionType) {
        String uid = Common.getUid(mContext);
        if (TextUtils.isEmpty(uid)) {
            Intent intent = new Intent();
            intent.setClass(mContext, LoginActivity.class);
            startActivity(intent);
        } else {

            Map<String, String> params = new HashMap<String, String>();
            params.put("uid", uid);
            params.put("action", String.valueOf(actionType));

            showProgressDialog();
            getListData(isLoadMore, new CallBack<JSONObject>() {
                @Override
                public void onError(VolleyError error) {
                    hideProgressDialog();
                    new XZToast(mContext, error.errorMsg);

                }

                @Override
                public void onComplete(boolean isOK, JSONObject jsonObject) {
                    hideProgressDialog();
                    if(!isOK) return;
                    Log.e("json_data", jsonObject.getString("data"));

                    // Clearing happens only on a fresh load and only after a successful response,
                    // so a failed refresh keeps the old rows on screen.
                    if (!isLoadMore && shopList != null && shopList.size() > 0) {
                        shopList.clear();
                    }
                    // If parsing yields null nothing is added, but the view is still refreshed.
                    List<Shop> list = JSONArray.parseArray(jsonObject.getString("data"), Shop.class);
                    if (list != null) {
                        shopList.addAll(list);
                    }
                    updateShopListView();
                }
            }, "https://www.shop-host.example/index.php" + GlobalInterface.MY_COLLECTION_LIST, params);

        }
    }

    /**
     * The adapter is built once around shopList itself, so later clears and appends show up after
     * notifyDataSetChanged; setAdapter is still called on every update.
     */
    private void updateShopListView() {
        if (shopAdapter != null) {
            shopAdapter.notifyDataSetChanged();
        } else {
            shopAdapter = new MyCollectionShopAdapter(mContext, shopList);
        }
        mListView.setAdapter(shopAdapter);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.leftlayout:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onRefreshStateChanged(int refreshState, PullToRefreshBase refreshView) {
        // 1: pull-down refresh, 2: load more
        if (refreshState == 1) {
            getMyCollectionData(false, 7);
        } else if (refreshState == 2) {
            getMyCollectionData(true, 7);
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Shifts the row position down by one to index shopList, so position 1 opens
        // shopList.get(0).
        int realPos = position - 1;
        if (shopList != null && shopList.size() > 0) {
            Intent intent = new Intent();
            intent.putExtra("shopId", shopList.get(realPos).id);
            intent.setClass(mContext, PurchaseShopDetailOldActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Any matching broadcast starts a fresh, replacing load with the current actionType.
     */
    BroadcastReceiver refreshBrocastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(ACTION_REFRESH_SHOP_COLLECTION_LIST.equals(intent.getAction())) {
                getMyCollectionData(false, actionType);
            }
        }
    };
}
