/*
 * Shows the coupons the logged-in shop user has already used, fetched from the server one page at
 * a time. setupViews binds the adapter over moreList and requests the first page. Pull-to-refresh
 * then calls onRefreshStateChanged, which fetches again either replacing the rows or appending to
 * them. moreList is the one backing list shared by the adapter and the row-button listener, so it
 * is only changed in place and never reassigned. Tapping a row's coupon image opens the coupon
 * detail screen for that entry.
 */
package com.ixdelix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.ixdelix.LoginActivity;
import com.ixdelix.R;
import com.ixdelix.adapter.ShopManagerConpusUsedAdapter;
import com.ixdelix.entity.NearlyShopConpusEntity;
import com.ixdelix.global.Common;
import com.ixdelix.global.GlobalInterface;
import com.ixdelix.listener.ListViewItemListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.cynora.framework.BaseListActivity;
import com.cynora.framework.api.CallBack;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShopManagerConpusUsedListActivity extends BaseListActivity implements AdapterView.OnItemClickListener{

    private ShopManagerConpusUsedAdapter mAdapter;
    /**
     * Backing list handed to the adapter by reference; clear and addAll on this same object are
     * what the adapter sees after notifyDataSetChanged.
     */
    private ArrayList<NearlyShopConpusEntity> moreList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shop_maneger_conpus_used_list);
    }

    @Override
    public void setupViews() {
        super.setupViews();
        this.setTitleContent(R.drawable.back_btn, 0, mContext.getResources().getString(R.string.shop_manager_conpus_used_list));
        mTitleLayout.setBackgroundColor(mContext.getResources().getColor(R.color.new_top_title_color));
        // Binds the adapter over the still-empty list before any request, so later callbacks only
        // need to notify it.
        updateListView();

        getConpusUsedList(false);

        mListView.setOnItemClickListener(this);
    }

    /**
     * Reads the stored uid and, when it is empty, opens the login screen and sends nothing;
     * otherwise it posts the uid through getListData and passes loadMore on to the base list
     * logic, for example a 10-row refresh followed by a 10-row load-more leaves 20 rows.
     */
    private void getConpusUsedList(boolean loadMore) {
        String uid = Common.getUid(mContext);
        // checkIsLogin only starts the login screen; the empty check below is what actually stops
        // the request.
        checkIsLogin(uid);
        if(TextUtils.isEmpty(uid)) {
            return;
        }

        Map param = new HashMap();
        param.put("uid", uid);

        showProgressDialog();

        getListData(loadMore, new CallBack<JSONObject>() {
            @Override
            public void onError(VolleyError error) {
                hideProgressDialog();
            }

            @Override
            public void onComplete(boolean success, JSONObject data) {
                hideProgressDialog();
                if(!success) {
                    return;
                }

                Log.e("json_data", data.getString("data"));
                // The "data" field holds the array of coupon entries; the null check below keeps a
                // missing array from reaching addAll.
                List<NearlyShopConpusEntity> conpusList = JSONObject.parseArray(data.getString("data"), NearlyShopConpusEntity.class);
                // A refresh (loadMore false) drops the old rows first, so the list holds only the
                // new first page.
                if(!loadMore) {
                    if(moreList != null && moreList.size() > 0) {
                        moreList.clear();
                    }
                }

                if(conpusList != null) {
                    moreList.addAll(conpusList);
                }
                updateListView();
            }
        }, "https://www.shop-app.example/index.php" + GlobalInterface.GET_SHOP_CONPUS_USED_LIST, param);
    }

    private void updateListView() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        } else {
            // Built once; later updates reuse this adapter and its item-button listener.
            mAdapter = new ShopManagerConpusUsedAdapter(mContext, moreList, mListener);
            mListView.setAdapter(mAdapter);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        hideKeyboard();
        switch (v.getId()) {
            case R.id.leftlayout:
                finish();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    ListViewItemListener mListener = new ListViewItemListener() {

        @Override
        public void onItemBtnLongClick(View view, int position) {

        }

        @Override
        public void onItemBtnClick(View view, int position) {
            switch (view.getId()) {
                case R.id.conpus_used_image:
                    Intent intent = new Intent();
                    intent.putExtra("isMyCoupon", false);
                    intent.putExtra("isShopUsedCoupon", true);
                    // position indexes moreList directly, which matches the adapter's rows because
                    // both use the same list; the entry is passed as a Serializable extra.
                    intent.putExtra("shopConpus", (Serializable) moreList.get(position));
                    intent.setClass(ShopManagerConpusUsedListActivity.this, SameCityConpusDetailsActivity.class);
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Sends the user to the login screen when uid is empty; callers must still check uid
     * themselves before building a request.
     */
    private void checkIsLogin(String uid) {
        if(TextUtils.isEmpty(uid)) {
            Intent intent = new Intent();
            intent.setClass(mContext, LoginActivity.class);
            startActivity(intent);
            return;
        }
    }

    @Override
    protected void onRefreshStateChanged(int msgCode, PullToRefreshBase pullToRefreshView) {
        // 1: refresh from the start, 2: load more
        if (msgCode == 1) {
            // Code 1 reloads from the first page, replacing rows; code 2 appends the next page;
            // any other code is ignored.
            getConpusUsedList(false);
        } else if (msgCode == 2) {
            getConpusUsedList(true);
        }
    }
}
