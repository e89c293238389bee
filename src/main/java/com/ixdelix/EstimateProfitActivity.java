/*
 * Shows the user's expected income as a fixed list of four categories, each with its own amount,
 * and opens a detail screen for the tapped category. setupViews binds the views, sets up
 * pull-to-refresh and triggers the first load. expectedIncomeList then posts the user id and token
 * and rebuilds mList from the response. A pull-down, or an UpdateTeam event arriving through
 * EventBus, re-runs the same load. The EventBus subscription lasts from onCreate to onDestroy.
 */
package com.ixdelix;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.ixdelix.adapter.HobbyGroupListAdapter;
import com.ixdelix.entity.ExpectedIncomeEnity;
import com.ixdelix.entity.Group;
import com.ixdelix.event.UpdateTeam;
import com.ixdelix.global.Common;
import com.ixdelix.global.GlobalInterface;
import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.cynora.framework.api.CallBack;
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
 * 预计收益
 */
public class EstimateProfitActivity extends IndexActivity {
    /**
     * Bound in setupViews, so it is null until that method has run.
     */
    RecyclerView mRecyclerView;
    MaterialRefreshLayout mRefreshLaout;
    private HobbyGroupListAdapter mNearlyGroupAdapter;
    private CommonAdapter<Group> myGroupListAdapter;
    /**
     * Rows backing the list adapter; cleared and refilled in place after each successful response.
     */
    private List<Group> mList = new ArrayList<>();
    /**
     * Most recent parsed response; each row takes its detail object from it.
     */
    private ExpectedIncomeEnity expectedIncomeEnity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_money);
        // Registering here lets onMessageEvent receive UpdateTeam events; onDestroy must
        // unregister, or the bus keeps a reference to the finished activity.
        EventBus.getDefault().register(this);
    }

    @Override
    public void setupViews() {
        setTitleLayout("预计收益");
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        mRefreshLaout = (MaterialRefreshLayout) findViewById(R.id.refresh_view);
        // The refresh listener is attached before the first load, so the finishRefresh calls in
        // the callbacks always have a configured layout.
        initRefreshLayout();
        expectedIncomeList();
    }

    /**
     * Posts uid and token, then rebuilds the four income rows from the "data" object of the reply.
     * It serves the first load, pull-to-refresh and team update events alike.
     */
    public void expectedIncomeList() {
        String uid = Common.getUid(mContext);
        Map<String, String> map = new HashMap();
        map.put("uid", uid);
        map.put("token", Common.getToken(mContext));

        // Both callbacks hide this dialog and end the refresh spinner, so a failed or completed
        // request never leaves either one showing.
        showProgressDialog();
        getData(new CallBack<JSONObject>() {
            @Override
            public void onError(VolleyError error) {
                mRefreshLaout.finishRefresh();
                hideProgressDialog();
            }

            @Override
            public void onComplete(boolean result, JSONObject root) {
                mRefreshLaout.finishRefresh();
                hideProgressDialog();
                // A failed result returns before the list is cleared, so the rows from the
                // previous load stay on screen.
                if (!result) {
                    return;
                }

                if (mList != null && mList.size() > 0) {
                    mList.clear();
                }
                // If "data" does not parse to an object, the list has already been cleared, so the
                // adapter is notified with zero rows and the screen goes empty.
                expectedIncomeEnity = JSONObject.parseObject(root.getString("data"), ExpectedIncomeEnity.class);
                if (expectedIncomeEnity != null) {

                    // Builds exactly four rows in a fixed order: dispatch, reward, team and task
                    // red packet. Each row takes its detail object, stamps the row title onto that
                    // object for the detail screen, and takes the matching total for display.
                    for (int i = 0; i < 4; i++) {
                        Group group = new Group();
                        if (i == 0) {
                            group.expectedIncomeEnity = expectedIncomeEnity.getPai_detail();
                            group.expectedIncomeEnity.title = "派单收益";
                            group.setName("派单收益");
                            group.join_money = expectedIncomeEnity.getPai_money();
                            mList.add(group);
                        } else if (i == 1) {
                            group.expectedIncomeEnity = expectedIncomeEnity.getReward_detail();
                            group.setName("打赏收益");
                            group.expectedIncomeEnity.title = "打赏收益";
                            group.join_money = expectedIncomeEnity.getReward_money();
                            mList.add(group);
                        } else if (i == 2) {
                            group.expectedIncomeEnity = expectedIncomeEnity.getTeam_detail();
                            group.expectedIncomeEnity.title = "团队收益";
                            group.setName("团队收益");
                            group.join_money = expectedIncomeEnity.getTeam_money();
                            mList.add(group);

                        } else if (i == 3) {
                            group.expectedIncomeEnity = expectedIncomeEnity.getTaskred_detail();
                            group.expectedIncomeEnity.title = "任务红包";
                            group.setName("任务红包");
                            group.join_money = expectedIncomeEnity.getTaskred_money();
                            mList.add(group);
                        }


                    }
                }

                // The adapter, layout manager, animator and click listener are set up only on the
                // first successful load. Later loads only notify the existing adapter, because
                // mList was refilled in place.
                if (myGroupListAdapter == null) {
                    myGroupListAdapter = new CommonAdapter<Group>(mContext, R.layout.item_profit, mList) {


                        @Override
                        protected void convert(ViewHolder holder, Group group, int positionInAdapter) {
                            holder.setText(R.id.tv_name, group.getGroupName());
                            // The amount is shown with a yuan sign in front, so a join_money of
                            // "12.5" is displayed as "¥12.5".
                            holder.setText(R.id.tv_money, "¥" + group.join_money);

                        }

                    };
                    mRecyclerView.setAdapter(myGroupListAdapter);
                    mRecyclerView.setLayoutManager(new LinearLayoutManager(EstimateProfitActivity.this));
                    mRecyclerView.setItemAnimator(new DefaultItemAnimator());
                    myGroupListAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                            // The position indexes mList directly, with no header offset. The
                            // row's detail object, which already carries its title, goes to the
                            // detail screen under the key "expectedIncomeEnity".
                            startActivity(new Intent(mContext,DispatchProfitActivity.class).putExtra("expectedIncomeEnity",mList.get(position).expectedIncomeEnity));
                        }

                        @Override
                        public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                            // Returning false leaves long presses unhandled.
                            return false;
                        }
                    });
                } else {
                    myGroupListAdapter.notifyDataSetChanged();
                }


            }
        }, "https://www.server.example/index.php" + GlobalInterface.EXPECTEDINCOMELIST, map);
    }

    private void refreshData() {
        expectedIncomeList();

    }

    private void initRefreshLayout() {
        // Only pull-down refresh is used, because the income list always has four rows and is
        // never paged.
        mRefreshLaout.setLoadMore(false);
        mRefreshLaout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                refreshData();
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                super.onRefreshLoadMore(materialRefreshLayout);
                // Load more is disabled, so this handler only closes the indicator if it is ever
                // triggered.
                mRefreshLaout.finishRefreshLoadMore();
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
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate.
        EventBus.getDefault().unregister(this);
    }

    /**
     * 团队更新事件
     *
     * @param updateUserInfoEvent
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(UpdateTeam updateUserInfoEvent) {
        // Runs on the main thread and reloads through the same path as a pull-down.
        refreshData();
    }
}
