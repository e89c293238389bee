/*
 * Lets a community manager choose members of a community and hand them back to the calling screen
 * as message recipients. setupViews reads the community id and the current uid, wires the
 * select-all and confirm buttons, and loads the first page through getSendMemberList. Pulling down
 * reloads the list and pulling up appends to it, both through onRefreshStateChanged. Each User has
 * an isChecked flag that the row checkbox listener, the select-all toggle and getSelectMember read
 * or write, all on the shared mNearlyMemberList. Confirming returns the checked users in the
 * "selectUser" extra with RESULT_OK.
 */
package com.ixdelix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.ixdelix.LoginActivity;
import com.ixdelix.R;
import com.ixdelix.adapter.CommunitySendGroupMsgAdapter;
import com.ixdelix.entity.User;
import com.ixdelix.global.Common;
import com.ixdelix.global.GlobalInterface;
import com.ixdelix.listener.SelectAllCheckedListener;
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
 * 类 名： CommunityManagerSendGroupActivity.java
 * 包 名： com.ixdelix.activity
 *
 * 描 ： 社区群发群消息
 */
public class CommunityManagerSendGroupActivity extends BaseListActivity {

    private String communityId;
    private String uid ;
    /**
     * The adapter shares this list. Selection is stored in each User's isChecked field, not in the
     * adapter.
     */
    private List<User> mNearlyMemberList = new ArrayList<User>();
    private CommunitySendGroupMsgAdapter nearlyMemberAdapter;
    /**
     * Each tap on select-all flips this flag. It starts false, so the first tap checks everyone.
     * Checking rows one by one does not change it.
     */
    private boolean selectAllFriendsFlag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.community_maneger_send_group_msg_list);
    }

    @Override
    public void setupViews() {
        super.setupViews();


        setTitleContent(R.drawable.back_btn, 0, mContext.getResources().getString(R.string.community_manager_send_gruop_msg));
        mTitleLayout.setBackgroundColor(mContext.getResources().getColor(R.color.new_top_title_color));

        Intent intent = getIntent();
        // The id is taken only when the extra is present; otherwise communityId stays null and
        // setupViews loads nothing.
        if(intent != null && intent.getStringExtra("communityId") != null){
            communityId = intent.getStringExtra("communityId") ;
        }
        uid = Common.getUid(mContext) ;
        intView();

        if(!TextUtils.isEmpty(communityId)){
            getSendMemberList(false);
        }
    }

    private void getSendMemberList(final boolean isloadMore) {

        // With no logged-in user, the login screen opens and no request is made.
        if(TextUtils.isEmpty(uid)){
            Intent intent = new Intent();
            intent.setClass(mContext, LoginActivity.class);
            startActivity(intent);
            return ;
        }

        Map<String, String> map = new HashMap<String, String>();
        map.put("uid", uid);
        map.put("id", communityId);
        map.put("action",String.valueOf("0")) ;
        showProgressDialog();
        // isloadMore is passed to getListData and also decides below whether the existing rows are
        // kept.
        getListData(isloadMore, new CallBack<JSONObject>() {
            @Override
            public void onError(VolleyError error) {
                hideProgressDialog();
            }

            @Override
            public void onComplete(boolean success, JSONObject json) {
                hideProgressDialog();
                if (!success) {
                    return;
                }

                // A refresh clears the existing rows before adding the new page; a load-more keeps
                // them and appends.
                if (!isloadMore) {
                    if (mNearlyMemberList != null
                            && mNearlyMemberList.size() > 0) {
                        mNearlyMemberList.clear();
                    }
                }

                Log.e("json_data", json.getString("data"));
                // The "data" field is parsed as a JSON array of User objects.
                ArrayList<User> nearlyMemberList = (ArrayList<User>) JSONArray.parseArray(
                        json.getString("data"), User.class);
                if (nearlyMemberList != null) {
                    if(nearlyMemberList.size() > 0){
                        for(int i = 0; i < nearlyMemberList.size() ; i ++){
                            User user = nearlyMemberList.get(i) ;
                            // Entries whose uid equals the current user's uid are removed from the
                            // page before it is appended, so the list does not offer the user
                            // themselves.
                            if(user.uid.equals(uid)){
                                nearlyMemberList.remove(i) ;
                            }
                        }
                    }
                    mNearlyMemberList.addAll(nearlyMemberList);
                }

                // This runs even when parsing returned null, so a refresh that cleared the list
                // then shows it empty.
                updateMemberListView();
            }
        }, (new StringBuilder()).append("https://www.app-service.example/index.php").append(GlobalInterface.SERVICE_COMMUNITY_MEMBER_LIST).toString(), map);
    }

    private void intView() {
        findViewById(R.id.select_all_layout).setOnClickListener(this);
        findViewById(R.id.ok_layout).setOnClickListener(this);
    }

    private void updateMemberListView() {
        // The adapter is created once over mNearlyMemberList; after that it is only notified.
        if (nearlyMemberAdapter != null) {
            nearlyMemberAdapter.notifyDataSetChanged();
        } else {
            nearlyMemberAdapter = new CommunitySendGroupMsgAdapter(mContext, mNearlyMemberList, selectAllCheckedListener);
            mListView.setAdapter(nearlyMemberAdapter);

        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.leftlayout:
                finish();
                break;
            case R.id.select_all_layout:
                // Flips the flag: false becomes true and checks everyone, true becomes false and
                // unchecks everyone.
                selectAllFriendsFlag = selectAllFriendsFlag ? false : true;
                selectedAllMember(selectAllFriendsFlag);
                break;
            case R.id.ok_layout:
                // With no members loaded, the confirm button just closes the screen without
                // setting a result.
                if(mNearlyMemberList != null && mNearlyMemberList.size() > 0){
                    ArrayList<User> selectUser = getSelectMember() ;
                    // At least one member must be checked; otherwise a toast is shown and the
                    // screen stays open.
                    if(selectUser.size() == 0){
                        new XZToast(mContext, "请选择要发消息的会员");
                    }else{
                        Intent intent = new Intent() ;
                        // putExtra takes the Serializable overload for an ArrayList, so each User
                        // must be serializable for the extra to be written.
                        intent.putExtra("selectUser", selectUser); ;
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }else{
                    finish();
                }

                break;
            default:
                break;
        }
    }


    @Override
    protected void onRefreshStateChanged(int currentMode, PullToRefreshBase v) {
        // 1: pulled down to refresh, 2: pulled up to load more
        if (currentMode == 1) {
            getSendMemberList(false);
        } else if (currentMode == 2) {
            getSendMemberList(true);
        }
    }

    /**
     * 全选、反选
     *
     * @param selectStatus
     */
    public void selectedAllMember(boolean selectStatus) {
        // On an empty list nothing changes, although the select-all flag has already been flipped
        // by the caller.
        if (mNearlyMemberList != null && mNearlyMemberList.size() > 0) {

            for (int i = 0; i < mNearlyMemberList.size(); i++) {

                if (selectStatus) {
                    mNearlyMemberList.get(i).isChecked = true;
                } else {
                    mNearlyMemberList.get(i).isChecked = false;
                }
            }

            updateMemberListView();
        }
    }

    /**
     * Called from the row checkboxes. The position is used directly as an index into
     * mNearlyMemberList, and the row is redrawn through updateMemberListView.
     */
    SelectAllCheckedListener selectAllCheckedListener = new SelectAllCheckedListener() {

        @Override
        public void onCheckBoxChecked(View view, boolean checked, int position) {

            mNearlyMemberList.get(position).isChecked = checked;
            updateMemberListView() ;

        }
    };

    /**
     * Returns a new list holding the checked users in display order; it is empty when nobody is
     * checked.
     */
    public ArrayList<User> getSelectMember() {
        ArrayList<User> selectUser = new ArrayList<User>() ;
        if (mNearlyMemberList != null && mNearlyMemberList.size() > 0) {
            for (int i = 0; i < mNearlyMemberList.size(); i++) {
                if (mNearlyMemberList.get(i).isChecked) {
                   selectUser.add(mNearlyMemberList.get(i)) ;
                }
            }
        }

        return selectUser;
    }
}
