/*
 * Shows the groups currently relaying the group given by the "mGroupId" extra and lets the user
 * remove one or open its details. getGroupList fills the shared mList, and showData binds it to an
 * adapter that is created once. Each row's remove control calls removeGroupBroadcast, which
 * deletes that row locally once the server accepts and then posts RewardUpdateEvent. The right
 * title button opens RewarAddGroupActivity with the same group ID, and this screen reloads when
 * that screen posts UpdateTeam. The EventBus registration in onCreate is paired with the
 * unregister in onDestroy.
 */
package com.ixdelix;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.ixdelix.adapter.HobbyGroupListAdapter;
import com.ixdelix.entity.Group;
import com.ixdelix.event.RewardUpdateEvent;
import com.ixdelix.event.UpdateTeam;
import com.ixdelix.global.Common;
import com.ixdelix.global.GlobalInterface;
import com.ixdelix.util.GlideUtils;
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
 * 正在传播的群
 */

public class RewarNowGroupActivity extends IndexActivity {
    /**
     * ID of the group that owns the relays; it is read in setupViews, sent as groupid and passed
     * on to the add screen.
     */
    private String mGroupId;

    private HobbyGroupListAdapter mNearlyGroupAdapter;
    /**
     * The adapter reads this list by reference, so it is cleared and refilled but never replaced.
     */
    private List<Group> mList = new ArrayList<Group>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Same layout as the add screen; only the row layout and the title differ.
        setContentView(R.layout.rewar_now_group_view);
        EventBus.getDefault().register(this);
    }

    @Override
    public void setupViews() {
        mGroupId = getIntent().getStringExtra("mGroupId");
        setRightButtonTextTitle(R.drawable.black_back_icon,"添加","正在转播的群");
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        mRefreshLaout = (MaterialRefreshLayout) findViewById(R.id.refresh_view);
        // Needs the views found above, since the listener goes on mRefreshLaout.
        initRefreshLayout();
        getGroupList();
    }

    /**
     * Requests the current relay groups; on success the "data" array replaces all of mList, and on
     * failure the old rows stay.
     */
    public void getGroupList(){
        String phone = Common.getUid(mContext);

        Map<String, String> params = new HashMap<>();
        params.put("uid",phone);
        params.put("token",Common.getToken(mContext));
        params.put("groupid",mGroupId);

        showProgressDialog();
        getData(new CallBack<JSONObject>() {
            @Override
            public void onError(VolleyError error) {
                hideProgressDialog();
                // Stopping the spinner in both callbacks ends a pull-to-refresh however the
                // request finishes.
                mRefreshLaout.finishRefresh();
            }

            @Override
            public void onComplete(boolean isSucceed, JSONObject response) {
                hideProgressDialog();
                mRefreshLaout.finishRefresh();
                if(!isSucceed){
                    return ;
                }

                mList.clear();
                String data = response.getString("data");
                List<Group> recordList = JSONArray.parseArray(data,Group.class);
                mList.addAll(recordList);


                showData();
            }
        }, "https://www.app.example/index.php" + GlobalInterface.GETGROUPBROADCAST,params);
    }

    /**
     * Reads the group ID at pos before sending and removes that same index on success. pos must
     * therefore still point at that group when the reply arrives, and a reload in between would
     * shift the indices.
     */
    public void removeGroupBroadcast(final int pos){
        String phone = Common.getUid(mContext);

        Map<String, String> params = new HashMap<>();
        params.put("uid",phone);
        params.put("token",Common.getToken(mContext));
        params.put("groupid",mGroupId);
        params.put("bgroupid",mList.get(pos).getGroupID());

        showProgressDialog();
        getData(new CallBack<JSONObject>() {
            @Override
            public void onError(VolleyError error) {
                hideProgressDialog();
            }

            @Override
            public void onComplete(boolean isSucceed, JSONObject response) {
                hideProgressDialog();
                if(!isSucceed){
                    return ;
                }

                // The row is removed locally instead of refetching the whole list.
                mList.remove(pos);
                myGroupListAdapter.notifyDataSetChanged();

                // Only RewardUpdateEvent is posted here, so this screen's own UpdateTeam
                // subscriber does not reload.
                EventBus.getDefault().post(new RewardUpdateEvent());
            }
        }, "https://www.app.example/index.php" + GlobalInterface.REMOVEGROUPBROADCAST,params);
    }




    private CommonAdapter<Group> myGroupListAdapter;

    /**
     * Creates the adapter, layout manager and click listener on the first successful load; later
     * loads only redraw.
     */
    private void showData() {
        if(myGroupListAdapter != null){
            myGroupListAdapter.notifyDataSetChanged();
        }else {
            myGroupListAdapter = new CommonAdapter<Group>(mContext,R.layout.reward_group_item,mList) {
                @Override
                protected void convert(ViewHolder viewHolder, Group item, final int position) {
                    // The name and head image are set in both branches, because recycled rows
                    // would otherwise keep old values.
                    if (!TextUtils.isEmpty(item.getGroupName())) {
                        viewHolder.setText(R.id.tv_name, item.getGroupName());
                    } else {
                        viewHolder.setText(R.id.tv_name, "");
                    }

                    // A user_count of 8 shows as "(8)".
                    viewHolder.setText(R.id.tv_count, "(" + item.user_count + ")");

                    ImageView iv_head = viewHolder.getView(R.id.iv_head);

                    if (!TextUtils.isEmpty(item.getGroupLogoSmall())) {
                        GlideUtils.loadHeadRadius(mContext, item.getGroupLogoSmall(), iv_head, 4);
                    } else {
                        iv_head.setImageResource(R.drawable.def_group_head);
                    }

                    // The listener keeps the position given when the row was bound; after a
                    // removal the whole list is redrawn, so the remaining rows are bound again
                    // with their new positions.
                    viewHolder.setOnClickListener(R.id.tv_remove, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            removeGroupBroadcast(position);
                        }
                    });
                }
            };

            mRecyclerView.setAdapter(myGroupListAdapter);
            mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
            mRecyclerView.setItemAnimator(new DefaultItemAnimator());

            myGroupListAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                    // With no stored uid, the tap opens login instead of the group.
                    if (TextUtils.isEmpty(Common.getUid(mContext))) {
                        Intent intent = new Intent();
                        intent.setClass(mContext, LoginActivity.class);
                        startActivity(intent);
                        return;
                    }

                    Group group = mList.get(position);
                    Intent intent = new Intent();
                    intent.setClass(mContext, GroupDetailActivity.class);
                    // GroupDetailActivity receives both the serialized group and its ID, with
                    // is_hobby_grup set to 1.
                    intent.putExtra("group", group);
                    intent.putExtra("groupId", group.getGroupID());
                    intent.putExtra("is_hobby_grup", 1);
                    startActivity(intent);
                }

                @Override
                public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                    return false;
                }
            });
        }
    }

    private void refreshData() {
        getGroupList();
    }

    RecyclerView mRecyclerView;
    MaterialRefreshLayout mRefreshLaout;

    private void initRefreshLayout() {
        // Load-more is disabled; pulling down reloads through refreshData.
        mRefreshLaout.setLoadMore(false);
        mRefreshLaout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(final MaterialRefreshLayout materialRefreshLayout) {
                RewarNowGroupActivity.this.refreshData();
            }

            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                super.onRefreshLoadMore(materialRefreshLayout);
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
            case R.id.rightlayout:
                // Passes mGroupId so the add screen requests and posts for the same group.
                startActivity(new Intent(mContext, RewarAddGroupActivity.class).putExtra("mGroupId", mGroupId));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The add screen fires this after a successful add, and it reloads the list on the main
     * thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(UpdateTeam aUserEvent) {
        refreshData();
    }
}
