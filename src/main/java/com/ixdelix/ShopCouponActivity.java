/*
 * Shows a paged list of issued coupons, with pull-to-refresh and load-more, and sets every row's
 * RoundProgressBar to 66. setupViews wires the refresh layout and starts the first request. The
 * getGroupList callback rebuilds mList, and showData builds or notifies the adapter depending on
 * state. state, currPage and totalPage are shared by every load path, and onLoadFailed undoes a
 * failed load-more step. A search from the editor stores the query in mSearch, which later
 * requests send as the keyword, and an UpdateTeam event also triggers a refresh.
 */
package com.ixdelix;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.ixdelix.adapter.HobbyGroupListAdapter;
import com.ixdelix.entity.Group;
import com.ixdelix.event.UpdateTeam;
import com.ixdelix.global.Common;
import com.ixdelix.global.GlobalInterface;
import com.ixdelix.widget.progressBar.RoundProgressBar;
import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.cynora.framework.api.CallBack;
import com.cynora.framework.view.XZToast;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ShopCouponActivity extends IndexActivity implements  TextView.OnEditorActionListener {
    private static final int STATE_NORMAL = 0;//列表正常浏览
    private static final int STATE_REFREH = 1;//列表刷新
    private static final int STATE_MORE = 2;//列表加载更多
    RecyclerView mRecyclerView;
    MaterialRefreshLayout mRefreshLaout;
    private HobbyGroupListAdapter mNearlyGroupAdapter;

    private List<Group> mList = new ArrayList<>();

    private CommonAdapter<Group> myGroupListAdapter;

    private int currPage = 1;//当前页码
    private int totalPage = 1;//总页数
    private int pageSize = 20;//每页加载数量
    /**
     * Tells showData whether to build the adapter (NORMAL), notify and go to the top (REFREH), or
     * notify and end the load-more animation (MORE).
     */
    private int state = STATE_NORMAL;
    private String mSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_shop_coupon);

        // Paired with unregister in onDestroy; onMessageEvent needs it to receive UpdateTeam.
        EventBus.getDefault().register(this);
    }

    @Override
    public void setupViews() {
        //标题
        setTitleLayout("已发放券");
        // The title bar is given its own background colour after setTitleLayout sets it up.
        mTitleLayout.setBackgroundColor(Color.parseColor("#f1f1f1"));

        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        mRefreshLaout = (MaterialRefreshLayout) findViewById(R.id.refresh_view);
        initRefreshLayout();

        // Page 1 and NORMAL state make the first result create the adapter.
        state = STATE_NORMAL;
        currPage = 1;
        getGroupList();
    }

    public void getGroupList() {
        String uid = Common.getUid(mContext);

        Map<String, String> map = new HashMap();
        map.put("uid", uid);
        map.put("token", Common.getToken(mContext));
        // keyword is null until onEditorAction stores a search query.
        map.put("keyword", mSearch);
        map.put("page", "" + currPage);

        showProgressDialog();

        getData(new CallBack<JSONObject>() {

            @Override
            public void onError(VolleyError error) {
                hideProgressDialog();
                onLoadFailed();
            }


            @Override
            public void onComplete(boolean success, JSONObject body) {
                hideProgressDialog();
                if (!success) {
                    onLoadFailed();
                    return;
                }

                // Only load-more keeps the existing rows, after dropping the previous page's nine
                // empty rows; the first load and refreshes start empty.
                if (state != STATE_MORE && mList != null && mList.size() > 0) {
                    mList.clear();
                } else if (state == STATE_MORE && mList.size() >= 9) {
                    mList.subList(mList.size() - 9, mList.size()).clear();
                }

                // Server page numbers replace the local ones. If pageInfo is absent, currPage
                // keeps the step made by loadMoreData.
                JSONObject pageInfo = body.getJSONObject("pageInfo");
                if (pageInfo != null) {
                    totalPage = pageInfo.getIntValue("pageCount");
                    currPage = pageInfo.getIntValue("page");
                }

                // An empty or unparseable data list adds no items, leaving only the padding rows
                // below.
                List<Group> groups = JSONArray.parseArray(body.getString("data"), Group.class);
                if (groups != null && groups.size() > 0) {
                    mList.addAll(groups);
                }

                // Nine blank rows are added after every successful load; the load-more branch
                // above removes exactly nine before merging.
                for (int i = 0; i < 9; i++) {
                    mList.add(new Group());
                }

                showData();
            }

        }, "https://www.shop-api.example/index.php" + GlobalInterface.USER_ADDRESS_LIST, map);
    }

    /**
     * Only NORMAL creates myGroupListAdapter. The other two branches assume it exists, which
     * refreshData ensures by falling back to NORMAL.
     */
    private void showData() {
        switch (state) {
            case STATE_NORMAL:
                myGroupListAdapter = new CommonAdapter<Group>(mContext, R.layout.shop_coupon_item, mList) {

                    @Override
                    protected void convert(ViewHolder viewHolder, final Group item, final int position) {
                        // Every row, padding rows included, gets the same progress value of 66.
                        RoundProgressBar progressBar = (RoundProgressBar)viewHolder.getView(R.id.rpb);
                        progressBar.setCurrentProgress(66);
                    }
                };

                mRecyclerView.setAdapter(myGroupListAdapter);
                mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
                mRecyclerView.setItemAnimator(new DefaultItemAnimator());
                mRefreshLaout.finishRefresh();

                break;
            case STATE_REFREH:
                myGroupListAdapter.notifyDataSetChanged();
                mRecyclerView.scrollToPosition(0);
                mRefreshLaout.finishRefresh();
                break;
            case STATE_MORE:
                myGroupListAdapter.notifyDataSetChanged();
                mRecyclerView.scrollToPosition(mList.size());
                mRefreshLaout.finishRefreshLoadMore();
                break;
        }
    }

    /**
     * Unlike a plain reset, this ends only the animation that matches state. A failed load-more
     * also steps currPage back, so a retry asks for the same page.
     */
    private void onLoadFailed() {
        if (state == STATE_MORE) {
            currPage--;
            mRefreshLaout.finishRefreshLoadMore();
        } else {
            mRefreshLaout.finishRefresh();
        }
    }

    private void loadMoreData() {
        state = STATE_MORE;
        currPage++;
        getGroupList();
    }

    /**
     * With no adapter yet, state falls back to NORMAL so showData creates one rather than
     * notifying null.
     */
    private void refreshData() {
        state = STATE_REFREH;
        currPage = 1;
        if (myGroupListAdapter == null) {
            state = STATE_NORMAL;
        }
        getGroupList();
    }


    private void initRefreshLayout() {
        mRefreshLaout.setLoadMore(true);
        mRefreshLaout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                refreshData();
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                super.onRefreshLoadMore(materialRefreshLayout);

                // Example: with totalPage 2, currPage 1 loads page 2, and currPage 2 shows the
                // end-of-data toast and stops the load-more animation.
                if (currPage < totalPage) {
                    loadMoreData();
                } else {
                    XZToast toast = new XZToast(mContext, "没有更多数据啦");
                    mRefreshLaout.finishRefreshLoadMore();
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);

        // The keyboard is hidden on every click; only leftlayout is handled, and it closes the
        // activity.
        hideKeyboard();
        switch (v.getId()) {
            case R.id.leftlayout:
                finish();
                break;

        }

    }


    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            hideKeyboard();
            // The query is stored before refreshData so that the page 1 request sends it; an empty
            // box sends an empty keyword.
            mSearch = v.getText().toString();
            refreshData();
            return true;
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(UpdateTeam event) {
        refreshData();
    }

}
