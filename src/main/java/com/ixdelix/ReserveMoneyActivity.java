/*
 * Shows the reserve-fund screen: a paged list that is fetched with the user's uid, token, an
 * optional search keyword and a page number, plus a button that opens WithdrawActivity.
 * getGroupList posts the request. Its callback rebuilds or extends mList according to the shared
 * state field, reads the paging counters from "pageInfo" and hands off to showData, which builds
 * the adapter or notifies it. refreshData restarts from page 1 and is used by pull-to-refresh, the
 * IME search action and UpdateTeam events. loadMoreData moves to the next page while currPage is
 * below totalPage, and onLoadFailed winds back that increment when a request fails.
 */
package com.ixdelix;

import android.content.Intent;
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

/**
 * onEditorAction below responds to the keyboard's search action by storing the typed keyword and
 * reloading.
 */
public class ReserveMoneyActivity extends IndexActivity implements TextView.OnEditorActionListener {
    RecyclerView mRecyclerView;

    MaterialRefreshLayout mRefreshLaout;

    /* 正常刷新，下拉刷新，加载更多 */
    private static final int STATE_NORMAL = 0;
    private static final int STATE_REFREH = 1;
    private static final int STATE_MORE = 2;
    private HobbyGroupListAdapter mNearlyGroupAdapter;
    /**
     * currPage and totalPage are overwritten from each response's "pageInfo", and
     * onRefreshLoadMore compares them to decide whether another page exists.
     */
    private int currPage = 1, totalPage = 1, pageSize = 20, state = STATE_NORMAL;
    private List<Group> mList = new ArrayList<>();
    private CommonAdapter<Group> myGroupListAdapter;
    /**
     * Stays null until a search action sets it, and is sent as the "keyword" parameter with every
     * later request, refreshes included.
     */
    private String mSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reserve_money);
        EventBus.getDefault().register(this);
    }

    @Override
    public void setupViews() {
        setTitleLayout("备用金");
        mRecyclerView = findViewById(R.id.recyclerview);
        mRefreshLaout = findViewById(R.id.refresh_view);
        // The withdraw button is routed to this activity's onClick, which opens WithdrawActivity.
        findViewById(R.id.tv_withdraw).setOnClickListener(this);
        initRefreshLayout();
        state = STATE_NORMAL;
        currPage = 1;
        getGroupList();
    }

    /**
     * 获取群列表
     */
    public void getGroupList() {
        String uid = Common.getUid(mContext);
        Map<String, String> map = new HashMap<String, String>();
        map.put("uid", uid);
        map.put("token", Common.getToken(mContext));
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
            public void onComplete(boolean isSuccess, JSONObject jsonObject) {
                hideProgressDialog();
                if (!isSuccess) {
                    onLoadFailed();
                    return;
                }
                // A non-load-more response clears everything. A load-more drops only the trailing
                // nine placeholders: after page 1 with 20 items the list holds 29, indices 20 to
                // 28 are removed, page 2 is appended after the 20 kept items, and then nine new
                // placeholders are added.
                if (state != STATE_MORE && mList != null && mList.size() > 0)
                    mList.clear();
                else if (state == STATE_MORE && mList.size() >= 9)
                    mList.subList(mList.size() - 9, mList.size()).clear();
                // If "pageInfo" is absent, both counters keep their previous values. If it is
                // present without a key, getIntValue yields 0; for example, pageCount 0 makes
                // currPage < totalPage false, which stops load-more.
                JSONObject _jsonObjcet = jsonObject.getJSONObject("pageInfo");
                if (_jsonObjcet != null) {
                    totalPage = _jsonObjcet.getIntValue("pageCount");
                    currPage = _jsonObjcet.getIntValue("page");
                }
                // A missing or empty "data" array adds no real rows, but the nine placeholders
                // below are still appended.
                List<Group> mArray = JSONArray.parseArray(jsonObject.getString("data"), Group.class);
                if (mArray != null && mArray.size() > 0) {
                    mList.addAll(mArray);
                }
                // Every successful response appends nine default-constructed Group entries; a
                // load-more first removes the earlier page's nine. convert never reads the item, so
                // these rows render the same as the real ones.
                for (int i = 0; i < 9; i++) {
                    mList.add(new Group());
                }
                showData();
            }
        }, "https://www.portal.example/index.php" + GlobalInterface.USER_ADDRESS_LIST, map);
    }

    private void showData() {
        switch (state) {
            case STATE_NORMAL:
                myGroupListAdapter = new CommonAdapter<Group>(mContext, R.layout.item_shop_comment, mList) {
                    @Override
                    protected void convert(ViewHolder holder, Group item, int position) {
                        // Every row hides its arrow and shows the same fixed amount text, whatever
                        // the item holds.
                        holder.setVisible(R.id.iv_arrow, false);
                        holder.setText(R.id.tv_comment, "1000.00元");
                    }
                };
                mRecyclerView.setAdapter(myGroupListAdapter);
                mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
                mRecyclerView.setItemAnimator(new DefaultItemAnimator());
                mRefreshLaout.finishRefresh();
                break;
            case STATE_REFREH:
                myGroupListAdapter.notifyDataSetChanged();
                // Unlike load-more, a refresh scrolls back to the top after the list has been
                // replaced.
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

    private void loadMoreData() {
        state = STATE_MORE;
        currPage++;
        getGroupList();
    }

    /**
     * Undoes the page increment made by loadMoreData, so that the next load-more requests the same
     * page again. It then stops whichever spinner matches the failed request.
     */
    private void onLoadFailed() {
        if (state == STATE_MORE) {
            currPage--;
            mRefreshLaout.finishRefreshLoadMore();
        } else {
            mRefreshLaout.finishRefresh();
        }
    }

    private void refreshData() {
        state = STATE_REFREH;
        currPage = 1;
        // If no adapter exists yet, the request runs in STATE_NORMAL so that showData creates the
        // adapter instead of notifying a null one.
        if (myGroupListAdapter == null) state = STATE_NORMAL;
        getGroupList();
    }

    private void initRefreshLayout() {
        // Load-more is enabled here, and it is gated by the currPage < totalPage check below.
        mRefreshLaout.setLoadMore(true);
        mRefreshLaout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                refreshData();
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                super.onRefreshLoadMore(materialRefreshLayout);
                if (currPage < totalPage) {
                    loadMoreData();
                } else {
                    new XZToast(mContext, "没有更多数据啦");
                    mRefreshLaout.finishRefreshLoadMore();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        hideKeyboard();
        switch (v.getId()) {
            case R.id.leftlayout:
                finish();
                break;
            case R.id.tv_withdraw:
                startActivity(new Intent(mContext, WithdrawActivity.class));
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the search action is consumed, by returning true. Other actions return false so
        // that the editor's default handling still runs.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            mSearch = v.getText().toString();
            hideKeyboard();
            refreshData();
            return true;
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate, so the bus no longer delivers UpdateTeam
        // events to this finished activity.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(UpdateTeam event) {
        // Delivered on the main thread, so the reload can update views directly; it restarts from
        // page 1 with the current keyword.
        refreshData();
    }
}
