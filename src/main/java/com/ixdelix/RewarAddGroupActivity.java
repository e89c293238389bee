/*
 * Lets the user pick other groups to relay the group named by the "mGroupId" extra. It loads
 * candidate groups into a checkable list, and the right title button sends all checked group IDs
 * in one request. mList is shared by the network callbacks, the adapter and the click handlers,
 * and each Group's isShow flag holds its check state. After a successful add it posts UpdateTeam
 * and RewardUpdateEvent over EventBus and closes, which makes RewarNowGroupActivity reload its
 * list. The EventBus registration in onCreate is paired with the unregister in onDestroy.
 */
package com.ixdelix;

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
 * 添加传播的群
 */

public class RewarAddGroupActivity extends IndexActivity {
    /**
     * Group whose relays are being edited; it is read from the intent in setupViews and sent as
     * groupid with every request.
     */
    private String mGroupId;

    private HobbyGroupListAdapter mNearlyGroupAdapter;
    /**
     * The adapter reads this list by reference, so it is only cleared and refilled and never
     * reassigned; notifyDataSetChanged alone then shows the new contents.
     */
    private List<Group> mList = new ArrayList<Group>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rewar_now_group_view);
        EventBus.getDefault().register(this);
    }

    @Override
    public void setupViews() {
        // RewarNowGroupActivity supplies this when its right button opens this screen.
        mGroupId = getIntent().getStringExtra("mGroupId");
        setRightButtonTextTitle(R.drawable.black_back_icon,"确定","选择转播的群");
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        mRefreshLaout = (MaterialRefreshLayout) findViewById(R.id.refresh_view);
        // This must follow the findViewById calls above, because initRefreshLayout puts its
        // listener on mRefreshLaout.
        initRefreshLayout();
        getGroupList();
    }

    /**
     * Fetches candidate groups for mGroupId and replaces mList with the "data" array of the reply;
     * a failed call leaves the current rows in place.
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
                // Both the error and the completion callbacks stop the pull-to-refresh spinner, so
                // it cannot keep spinning after a reload.
                mRefreshLaout.finishRefresh();
            }

            @Override
            public void onComplete(boolean isSucceed, JSONObject response) {
                hideProgressDialog();
                mRefreshLaout.finishRefresh();
                if(!isSucceed){
                    return ;
                }

                // Parsing builds new Group objects, so any checks made before a reload are lost.
                mList.clear();
                String data = response.getString("data");
                List<Group> recordList = JSONArray.parseArray(data,Group.class);
                mList.addAll(recordList);

                showData();
            }
        }, "https://www.app.example/index.php" + GlobalInterface.GROUPBROADCAST,params);
    }

    /**
     * Sends the comma-separated IDs built in onClick as bgroupid; on success it notifies
     * subscribers and closes the screen.
     */
    public void addGroupBroadcast(String group){
        String phone = Common.getUid(mContext);

        Map<String, String> params = new HashMap<>();
        params.put("uid",phone);
        params.put("token",Common.getToken(mContext));
        params.put("groupid",mGroupId);
        params.put("bgroupid",group);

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
                new XZToast(mContext, "添加成功");

                // This event reaches the list screen that opened this one, and it also reaches
                // this activity's own subscriber while it is still registered.
                EventBus.getDefault().post(new UpdateTeam());
                EventBus.getDefault().post(new RewardUpdateEvent());

                finish();
            }
        }, "https://www.app.example/index.php" + GlobalInterface.ADDGROUPBROADCAST,params);
    }


    private CommonAdapter<Group> myGroupListAdapter;

    /**
     * Builds the adapter on the first load only; later loads just notify it, because it already
     * reads mList.
     */
    private void showData() {
        if(myGroupListAdapter != null){
            myGroupListAdapter.notifyDataSetChanged();
        }else {
            myGroupListAdapter = new CommonAdapter<Group>(mContext,R.layout.reward_add_group_item,mList) {
                @Override
                protected void convert(ViewHolder viewHolder, Group item, int position) {
                    // Both branches set a value because row views are recycled; without the else,
                    // a row could keep a previous group's name. The head image and check icon
                    // below follow the same rule.
                    if (!TextUtils.isEmpty(item.getGroupName())) {
                        viewHolder.setText(R.id.tv_name, item.getGroupName());
                    } else {
                        viewHolder.setText(R.id.tv_name, "");
                    }

                    // A user_count of 25 shows as "(25)".
                    viewHolder.setText(R.id.tv_count, "(" + item.user_count + ")");

                    ImageView iv_head = viewHolder.getView(R.id.iv_head);
                    ImageView iv_check = viewHolder.getView(R.id.iv_check);

                    if (!TextUtils.isEmpty(item.getGroupLogoSmall())) {
                        GlideUtils.loadHeadRadius(mContext, item.getGroupLogoSmall(), iv_head, 4);
                    } else {
                        iv_head.setImageResource(R.drawable.def_group_head);
                    }

                    // isShow is the check state that item clicks toggle and that the confirm
                    // button reads.
                    if(item.isShow){
                        iv_check.setImageResource(R.drawable.check_square_blue_icon);
                    }else {
                        iv_check.setImageResource(R.drawable.un_check_square_blue_icon);
                    }
                }
            };

            mRecyclerView.setAdapter(myGroupListAdapter);
            mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
            mRecyclerView.setItemAnimator(new DefaultItemAnimator());

            myGroupListAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                    // Flips only the tapped group; the full redraw then updates its check icon.
                    mList.get(position).isShow = !mList.get(position).isShow;
                    myGroupListAdapter.notifyDataSetChanged();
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
        // Only pull-to-refresh is enabled, and it reloads through refreshData.
        mRefreshLaout.setLoadMore(false);
        mRefreshLaout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(final MaterialRefreshLayout materialRefreshLayout) {
                RewarAddGroupActivity.this.refreshData();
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
                // Joins the IDs of checked groups with commas: checked IDs 12 and 34 give
                // "12,34,", and the substring below drops the trailing comma to send "12,34".
                String str = "";
                for(Group item :  mList){
                    if(item.isShow){
                        str += item.getGroupID()+",";
                    }
                }

                // With nothing checked the string stays empty, so a toast is shown and no request
                // is sent.
                if(str.length() > 0){
                    addGroupBroadcast(str.substring(0,str.length()-1));
                }else {
                    new XZToast(mContext,"请选择需要添加的群");
                }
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
     * Reloads the candidate list whenever an UpdateTeam event arrives, delivered on the main
     * thread because it touches views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(UpdateTeam aUserEvent) {
        refreshData();
    }
}
