/*
 * Shows a paged, pull-to-refresh list of Group entries fetched from the server, where some rows
 * open SendGoodsActivity. setupViews wires the refresh layout and requests page 1. getGroupList
 * posts uid, token, keyword and page, and its callback merges the response into mList before
 * showData renders it according to the shared state field. refreshData, loadMoreData and
 * onLoadFailed adjust state and currPage before or after each request, so state must be set before
 * getGroupList runs. An UpdateTeam event on the EventBus triggers a refresh.
 */
package com.ixdelix;

import android.content.Intent;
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
 * 邮寄礼品
 */
public class MailGiftActivity extends IndexActivity implements TextView.OnEditorActionListener {

    RecyclerView mRecyclerView;
    MaterialRefreshLayout mRefreshLaout;
    /**
     * Backing list shared with the adapter. It is only mutated in place and never reassigned, so
     * the adapter built in showData keeps seeing each update.
     */
    private List<Group> mList = new ArrayList<>();
    private CommonAdapter<Group> myGroupListAdapter;
    private HobbyGroupListAdapter mNearlyGroupAdapter;
    private String mSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_money);
        // Registered here and unregistered in onDestroy, so onMessageEvent receives UpdateTeam
        // posts only while the activity exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public void setupViews() {
        setTitleLayout("邮寄礼品");
        mTitleLayout.setBackgroundColor(Color.parseColor("#f1f1f1"));
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        mRefreshLaout = (MaterialRefreshLayout) findViewById(R.id.refresh_view);
        initRefreshLayout();
        // Starting in STATE_NORMAL makes the first successful response build the adapter in
        // showData.
        state = STATE_NORMAL;
        currPage = 1;
        getGroupList();
    }

    /**
     * Requests page currPage. On success the callback rebuilds mList, copies the paging info and
     * calls showData. On an error or a false result it calls onLoadFailed instead. The progress
     * dialog is hidden on every callback path.
     */
    public void getGroupList() {
        String uid = Common.getUid(mContext);

        Map<String, String> maps = new HashMap<String, String>();
        maps.put("uid", uid);
        maps.put("token", Common.getToken(mContext));
        maps.put("keyword", mSearch);
        maps.put("page", currPage + "");
        showProgressDialog();
        getData(new CallBack<JSONObject>() {
            @Override
            public void onError(VolleyError arg0) {
                hideProgressDialog();
                onLoadFailed();
            }

            @Override
            public void onComplete(boolean result, JSONObject json) {
                hideProgressDialog();
                if (!result) {
                    onLoadFailed();
                    return;
                }
                // Any state other than load-more replaces the whole list, so a refresh goes back
                // to page 1 plus its placeholders.
                if (state != STATE_MORE) {
                    if (mList != null && mList.size() > 0) {
                        mList.clear();
                    }
                } else if (mList.size() >= 9) {
                    // Example: after page 1 with 20 items the list holds 29 entries, so this
                    // clears indices 20 to 28 and leaves the 20 real items for the next page to
                    // follow.
                    mList.subList(mList.size() - 9, mList.size()).clear();
                }

                JSONObject jb = json.getJSONObject("pageInfo");
                if (jb != null) {
                    // The server's page and pageCount overwrite the local counters that
                    // onRefreshLoadMore compares. If pageInfo is absent, both keep their previous
                    // values.
                    totalPage = jb.getIntValue("pageCount");
                    currPage = jb.getIntValue("page");
                }
                // A null or empty data array adds nothing, but the placeholders below are still
                // appended.
                List<Group> list = JSONArray.parseArray(json.getString("data"),
                        Group.class);
                if (list != null && list.size() > 0) {
                    mList.addAll(list);
                }
                // 追加空白占位条目
                for (int i = 0; i < 9; i++) {
                    // Each response appends 9 empty Group entries after the received data. On
                    // load-more the 9 entries from the earlier page are removed before the new
                    // page's items are added.
                    Group group = new Group();
                    mList.add(group);
                }
                showData();
            }
        }, "https://www.api.example/index.php" + GlobalInterface.USER_ADDRESS_LIST, maps);
    }


    private static final int STATE_NORMAL = 0;
    private static final int STATE_REFREH = 1;
    private static final int STATE_MORE = 2;
    private int currPage = 1;// 当前页
    private int totalPage = 1;// 总页数
    private int pageSize = 20;
    private int state = STATE_NORMAL;

    /**
     * STATE_NORMAL creates the adapter, layout manager and animator. The other two states only
     * notify that existing adapter, which is why refreshData falls back to STATE_NORMAL while it
     * is null.
     */
    private void showData() {
        switch (state) {
            case STATE_NORMAL:
                myGroupListAdapter = new CommonAdapter<Group>(mContext,
                        R.layout.item_mail_gift, mList) {
                    @Override
                    protected void convert(ViewHolder holder, Group s, int position) {
                        // Even positions get the shipping action, which opens SendGoodsActivity,
                        // and odd positions get the shipped label. The listener is cleared on odd
                        // rows because a recycled holder would otherwise keep the click from an
                        // earlier even row.
                        if (0==position%2) {
                            holder.setText(R.id.tv_bottom,"填写快递号及发货");
                            holder.setOnClickListener(R.id.tv_bottom, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    startActivity(new Intent(mContext,SendGoodsActivity.class));
                                }
                            });
                        } else {
                            holder.setText(R.id.tv_bottom,"已发货");
                            holder.setOnClickListener(R.id.tv_bottom, null);
                        }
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

    private void onLoadFailed() {
        if (state != STATE_MORE) {
            mRefreshLaout.finishRefresh();
        } else {
            // Undoes the increment made by loadMoreData so a retry asks for the same page. For
            // example, 2 becomes 3 before the request and returns to 2 on failure.
            currPage--;
            mRefreshLaout.finishRefreshLoadMore();
        }
    }

    private void loadMoreData() {
        state = STATE_MORE;
        currPage++;
        getGroupList();
    }

    private void refreshData() {
        state = STATE_REFREH;
        currPage = 1;
        // Without an adapter the STATE_REFREH branch of showData would have nothing to notify, so
        // the first load is treated as STATE_NORMAL.
        if(myGroupListAdapter==null){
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
                // Example: with currPage 3 and totalPage 3 no request is sent. The toast appears
                // and the load-more spinner is stopped directly.
                if (currPage < totalPage)
                    loadMoreData();
                else {
                    new XZToast(mContext, "没有更多数据啦");
                    mRefreshLaout.finishRefreshLoadMore();
                }
            }
        });
    }


    @Override
    public void onClick(View view) {
        super.onClick(view);
        // The keyboard is hidden for every click, before the id is checked.
        hideKeyboard();
        if (view.getId() == R.id.leftlayout) {
            finish();
        }
    }

    @Override
    public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        // Only the search action refreshes from page 1 and is consumed. Other actions return false
        // so default handling continues.
        if (i == EditorInfo.IME_ACTION_SEARCH) {
            hideKeyboard();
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

    /**
     * Delivered on the main thread, so refreshData can touch views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(UpdateTeam event) {//更新列表
        refreshData();
    }
}
