/*
 * Shows the complaint categories for the "type" and "fuid" intent extras as a list of names, and
 * tapping one opens ReportActivity with that category's id plus the same type and fuid, then
 * closes this screen. setupViews reads the extras, wires the refresh layout and requests page 1
 * through feedbackType. Each successful response refills mList, and showData either builds the
 * adapter or notifies it, depending on the shared state field. Pull-to-refresh and an
 * UpdateFriednCircle event posted on EventBus both reload page 1 through refreshData. The EventBus
 * registration in onCreate is paired with the unregister in onDestroy.
 */
package com.ixdelix;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.ixdelix.entity.SquareEnity;
import com.ixdelix.event.UpdateFriednCircle;
import com.ixdelix.global.Common;
import com.ixdelix.global.GlobalInterface;
import com.ixdelix.widget.TextEditTextView;
import com.ixdelix.widget.dialog.BottomDialog;
import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.cynora.framework.api.CallBack;
import com.cynora.framework.view.XZToast;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @Description: 投诉类型
 */
public class ReportTypeListActivity extends IndexActivity {
    RecyclerView mRecyclerView;
    TextEditTextView et_reply;
    TextView tv_send;
    private String fuid;
    /**
     * Stays null until the first successful response reaches showData in STATE_NORMAL; refreshData
     * checks it for null to decide whether a reload builds a new adapter or just notifies this
     * one.
     */
    private CommonAdapter<SquareEnity> mAdapter;
    /**
     * The adapter is built over this same list object, so clearing and refilling it and then
     * calling notifyDataSetChanged is enough to update the rows.
     */
    private List<SquareEnity> mList = new ArrayList<>();
    private String type;
    MaterialRefreshLayout mRefreshLaout;
    private int currPage = 1, totalPage = 1, pageSize = 20;
    private static final int STATE_NORMAL = 0; //正常
    private static final int STATE_REFREH = 1;//刷新
    private static final int STATE_MORE = 2; //加载跟多
    /**
     * Read by showData when a response arrives. NORMAL builds and attaches a new adapter, REFREH
     * only notifies and ends the pull spinner, and MORE notifies, scrolls and ends the load-more
     * spinner.
     */
    private int state = STATE_NORMAL;
    private BottomDialog bottomDialog5;
    /**
     * feedbackType sets this back to true after every check, so setting it to false suppresses the
     * progress dialog for the next request only.
     */
    boolean isShowDialog = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_friedn_list);
        // The bus keeps a reference to registered subscribers, so this must stay paired with the
        // unregister in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public void setupViews() {
        // Either extra can be absent, which leaves the field null; the value goes unchanged into
        // the request map and into the extras passed to ReportActivity.
        type = getIntent().getStringExtra("type");
        fuid = getIntent().getStringExtra("fuid");
        setTitleLayout("投诉");
        mTitleLayout.setBackgroundColor(Color.parseColor("#f1f1f1"));
        mRecyclerView = findViewById(R.id.recyclerview);
        mRefreshLaout = findViewById(R.id.refresh_view);
        initRefreshLayout();
        // The first load must run in STATE_NORMAL, because in the other two states showData calls
        // notifyDataSetChanged on mAdapter, which is still null here.
        state = STATE_NORMAL;
        currPage = 1;
        feedbackType();
    }

    /**
     * 投诉类型
     */
    public void feedbackType() {
        // Request parameters are the stored uid and token, the current page as a string (for
        // example "1") and the type from the intent.
        Map<String, String> map = new HashMap<>();
        map.put("uid", Common.getUid(mContext));
        map.put("token", Common.getToken(mContext));
        map.put("page", "" + currPage);
        map.put("type", type);
        if (isShowDialog) {
            showProgressDialog();
        }
        isShowDialog = true;
        getData(new CallBack<JSONObject>() {
            @Override
            public void onError(VolleyError error) {
                hideProgressDialog();
                // On a network error mList and the adapter are left as they were, and only the
                // dialog and the pull spinner are stopped.
                mRefreshLaout.finishRefresh();
            }

            @Override
            public void onComplete(boolean isSuccess, JSONObject jsonObject) {
                hideProgressDialog();
                if (!isSuccess) {
                    mRefreshLaout.finishRefresh();
                    return;
                }
                // The list is cleared before every fill, so each response replaces the rows rather
                // than appending to them, including in STATE_MORE.
                mList.clear();
                // If the "data" array is missing or empty, the list stays empty and showData still
                // runs, so an empty list is shown.
                List<SquareEnity> mArray = JSONArray.parseArray(jsonObject.getString("data"), SquareEnity.class);
                if (mArray != null && mArray.size() > 0) {
                    mList.addAll(mArray);
                }
                showData();
            }
        }, "https://www.portal.example/index.php" + GlobalInterface.FEEDBACK_TYPE, map);
    }

    private void showData() {
        switch (state) {
            case STATE_NORMAL:
                mAdapter = new CommonAdapter<SquareEnity>(mContext, R.layout.item_report_type, mList) {
                    @Override
                    protected void convert(ViewHolder holder, SquareEnity orderEnity, int position) {
                        holder.setText(R.id.tv_name, orderEnity.getName());
                    }
                };
                mAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, RecyclerView.ViewHolder holder, final int position) {
                        // position indexes mList, the adapter's own list, so it picks the tapped
                        // category.
                        startActivity(new Intent(mContext, ReportActivity.class).
                                putExtra("id", mList.get(position).getId()).putExtra("type", type).putExtra("fuid", fuid));
                        // Finishing here means going back from ReportActivity skips this list.
                        finish();
                    }

                    @Override
                    public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                        // Returning false leaves the long press unconsumed.
                        return false;
                    }
                });
                mRecyclerView.setAdapter(mAdapter);
                mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
                mRecyclerView.setItemAnimator(new DefaultItemAnimator());
                mRefreshLaout.finishRefresh();
                break;
            case STATE_REFREH:
                mAdapter.notifyDataSetChanged();
                mRefreshLaout.finishRefresh();
                break;
            case STATE_MORE:
                mAdapter.notifyDataSetChanged();
                mRecyclerView.scrollToPosition(mList.size());
                mRefreshLaout.finishRefreshLoadMore();
                break;
        }
    }

    private void loadMoreData() {
        state = STATE_MORE;
        currPage++;
        feedbackType();
    }

    private void refreshData() {
        state = STATE_REFREH;
        currPage = 1;
        // If no adapter exists yet, for example because the first load failed, the reload falls
        // back to STATE_NORMAL so that showData builds the adapter instead of notifying a null
        // one.
        if (mAdapter == null) state = STATE_NORMAL;
        feedbackType();
    }

    private void initRefreshLayout() {
        // Load-more is switched off, so only pull-to-refresh reaches the listener below.
        mRefreshLaout.setLoadMore(false);
        mRefreshLaout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                refreshData();
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                super.onRefreshLoadMore(materialRefreshLayout);
                // totalPage keeps its initial 1 in this class and currPage is never below 1, so
                // this check takes the else branch and shows the no-more-data toast.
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
        // The keyboard is hidden for every click before the id is matched; only the back area is
        // handled here.
        hideKeyboard();
        switch (v.getId()) {
            case R.id.leftlayout:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 事件订阅
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(UpdateFriednCircle event) {
        // This runs on the main thread because of ThreadMode.MAIN, which lets refreshData touch
        // the views and reload page 1 directly.
        refreshData();
    }
}
