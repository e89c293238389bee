/*
 * Shows the groups a user has joined in one community, loaded from the server and reloaded on a
 * broadcast. setupViews reads the community id from the intent, registers mRefreshReceiver for
 * ACTION_REFRESH_COMMUNITY_GROUP_LIST and then fetches the list. Each later broadcast with that
 * action runs the same fetch. Fetched groups are copied into mGroupList, which the adapter shares,
 * so updateListView either creates the adapter over that list once or just notifies it. Tapping a
 * row opens the group detail screen, and onDestroy unregisters the receiver that setupViews
 * registered.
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
import com.ixdelix.GroupDetailActivity;
import com.ixdelix.R;
import com.ixdelix.adapter.MyGroupListAdapter;
import com.ixdelix.entity.CommunityGroupListEntity;
import com.ixdelix.entity.Group;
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

/**
 *
 * 类 名： CommunityManagerGroupListActivity.java
 * 包 名： com.ixdelix.activity
 *
 * 描 ： 属于用户的小组列表
 */

public class CommunityManagerGroupListActivity extends BaseListActivity implements AdapterView.OnItemClickListener {

    /**
     * Holds the last response that parsed successfully. If a later response parses to null, this
     * old entity is kept and its join list is applied to mGroupList again.
     */
    private CommunityGroupListEntity communityGroupListEntity ;
    private String communityId ;
    /**
     * The adapter keeps this same list by reference, so it is changed in place (clear, then
     * addAll) rather than replaced, and notifyDataSetChanged then shows the new contents.
     */
    private List<Group> mGroupList = new ArrayList<Group>();
    private MyGroupListAdapter myGroupListAdapter ;
    /**
     * Other screens broadcast this action to make this screen reload; the receiver below compares
     * incoming actions against exactly this string.
     */
    public static final String ACTION_REFRESH_COMMUNITY_GROUP_LIST = "com.lovelife.intent.action.ACTION_REFRESH_COMMUNITY_GROUP_LIST";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_list);
    }

    @Override
    public void setupViews() {
        super.setupViews();

        // This is null when the starting intent has no such extra; getCommunityGroupList then
        // shows a toast instead of sending a request.
        communityId = getIntent().getStringExtra("communityId") ;

        setTitleContent(R.drawable.back_btn, 0, "群列表");
        mTitleLayout.setBackgroundColor(mContext.getResources().getColor(R.color.new_top_title_color));
        mLeftLayout.setOnClickListener(this);
        // Pull-to-refresh is turned off, so reloads come only from the first load and from the
        // refresh broadcast.
        mContainerView.setMode(PullToRefreshBase.Mode.DISABLED);
        mListView.setOnItemClickListener(this);

        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_REFRESH_COMMUNITY_GROUP_LIST);
        // Registered here and unregistered in onDestroy, which ties the receiver's lifetime to
        // this activity.
        registerReceiver(mRefreshReceiver, filter);

        getCommunityGroupList() ;


    }

    protected void getCommunityGroupList(){

        // Only null is rejected; an empty id is still sent as cid.
        if(communityId == null){
            new XZToast(mContext, "社区不存在");
            return ;
        }

        // The request sends the community id as cid and the logged-in user's id as uid.
        Map<String, String> map = new HashMap<String, String>();
        map.put("cid", String.valueOf(communityId));
        map.put("uid", Common.getUid(mContext));
        getData(new CallBack<JSONObject>() {

            public void onError(VolleyError error) {
                // On a network error only the dialog is hidden, and the rows already shown stay as
                // they are.
                hideProgressDialog();
            }

            public void onComplete(boolean bool, JSONObject json) {
                hideProgressDialog();
                // When the success flag is false, the current list is left untouched.
                if (!bool) {
                    return;
                }
                String str = json.getString("data");
                Log.i(TAG, str);

                // The "data" field is parsed into an entity whose join list holds the groups the
                // user belongs to.
                CommunityGroupListEntity communityGroupListEntity_ = JSONObject.parseObject(json.getString("data"), CommunityGroupListEntity.class);
                if (null != communityGroupListEntity_) {
                    communityGroupListEntity = communityGroupListEntity_ ;
                }
                if(communityGroupListEntity != null){

                    ArrayList<Group> joinGroupList = communityGroupListEntity.getJoin() ;
                    // If the join list is missing, the current rows stay instead of being cleared.
                    if(joinGroupList != null){
                        // the server returns the whole list, so replace what was loaded before
                        mGroupList.clear();
                        mGroupList.addAll(joinGroupList) ;
                        updateListView();
                    }


                }

            }
        }, (new StringBuilder()).append("https://www.app-service.example/index.php").append(GlobalInterface.GET_COMMUNITY_GROUP_LIST).toString(), map);

    }


    private void updateListView(){
        // The first call creates the adapter over mGroupList. Later calls only notify it, because
        // it already holds that same list.
        if(myGroupListAdapter == null){
            myGroupListAdapter = new MyGroupListAdapter(mContext, mGroupList) ;
            mListView.setAdapter(myGroupListAdapter);
        }else{
            myGroupListAdapter.notifyDataSetChanged();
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

    /**
     * This is left empty because pull modes are disabled in setupViews.
     */
    @Override
    protected void onRefreshStateChanged(int currentMode, PullToRefreshBase v) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The click position is one higher than the index in mGroupList, so position 1 maps to
        // index 0, the first group.
        Group group = mGroupList.get(position - 1);
        Intent intent = new Intent();
        intent.setClass(mContext, GroupDetailActivity.class);
        intent.putExtra("group", group);
        intent.putExtra("groupId", group.getGroupID());
        intent.putExtra("is_hobby_grup", 0);
        startActivity(intent);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mRefreshReceiver is assigned where it is declared, so this unregister pairs with the
        // register call in setupViews.
        if(mRefreshReceiver != null){
            unregisterReceiver(mRefreshReceiver);
        }

    }

    private BroadcastReceiver mRefreshReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            // Intents with no action are ignored.
            if(TextUtils.isEmpty(action)){
                return ;
            }

            if(action.equals(ACTION_REFRESH_COMMUNITY_GROUP_LIST)){

                // Fetches the whole list again; the response replaces the contents of mGroupList.
                getCommunityGroupList();
            }
        }
    };


}
