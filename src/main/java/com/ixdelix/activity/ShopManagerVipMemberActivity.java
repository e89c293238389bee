/*
 * Lists members for one of five views chosen by the int extra "action", which sets the title,
 * which id extra is read and which endpoint is called. Action 2 loads members who used one coupon
 * (by couponsid), 0 and 1 load VIP members with the action sent as is, and 3 and 4 load community
 * members by communityId. onRefreshStateChanged repeats the same dispatch with loadMore set. All
 * three loaders fill the shared mMemberList behind one adapter, and tapping a row opens that
 * member's profile.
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
import com.ixdelix.OtherUserInfoActivity;
import com.ixdelix.R;
import com.ixdelix.adapter.ShopManaberVipMemberAdapter;
import com.ixdelix.entity.User;
import com.ixdelix.global.Common;
import com.ixdelix.global.GlobalInterface;
import com.ixdelix.listener.ListViewItemListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.cynora.framework.BaseListActivity;
import com.cynora.framework.api.CallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShopManagerVipMemberActivity extends BaseListActivity {

    private List<User> mMemberList = new ArrayList<User>();

    private ShopManaberVipMemberAdapter vipMemberAdapter;

    // 0: all members, 1: today's members, 2: coupon users, 3/4: community today/total
    private int action;

    /**
     * couponsid is read only for action 2 and communityId only for actions 3 and 4; otherwise they
     * stay null.
     */
    private String communityId, couponsid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shop_manager_vip_member_list);
    }

    @Override
    public void setupViews() {
        super.setupViews();

        Intent intent = getIntent();
        // Defaults to 0 when the extra is missing; for a value outside 0–4 no title is set and no
        // request is sent.
        action = intent.getIntExtra("action", 0);
        if(action == 0) {
            this.setTitleContent(R.drawable.back_btn, 0, mContext.getResources().getString(R.string.total_vip_member_list));
        } else if(action == 1) {
            this.setTitleContent(R.drawable.back_btn, 0, mContext.getResources().getString(R.string.today_vip_member_list));
        } else if(action == 2) {
            couponsid = intent.getStringExtra("couponsid");
            this.setTitleContent(R.drawable.back_btn, 0, mContext.getResources().getString(R.string.use_vip_member_list));
        } else if(action == 3) {
            communityId = intent.getStringExtra("communityId");
            this.setTitleContent(R.drawable.back_btn, 0, mContext.getResources().getString(R.string.community_today_member_list));
        } else if(action == 4) {
            this.setTitleContent(R.drawable.back_btn, 0, mContext.getResources().getString(R.string.community_today_total_member_list));
            communityId = intent.getStringExtra("communityId");
        }
        mTitleLayout.setBackgroundColor(mContext.getResources().getColor(R.color.new_top_title_color));

        if(action == 2) {
            getHasUsedVipMemberList(false, couponsid);
        } else if(action == 0 || action == 1) {
            getVipMemberListData(false, action);
        } else if(action == 3 || action == 4) {
            getSendMemberList(false, action);
        }

        // Binds the adapter over the list so the loaders' callbacks only need
        // notifyDataSetChanged.
        updateListView();
    }

    /**
     * Posts uid, the community id and a mapped action to the community member endpoint; a refresh
     * replaces the rows and load-more appends.
     */
    private void getSendMemberList(boolean loadMore, int action) {
        String uid = Common.getUid(mContext);
        checkIsLogin(uid);
        if (TextUtils.isEmpty(uid)) {
            return;
        }

        Map param = new HashMap();
        param.put("uid", uid);
        param.put("id", communityId);
        // Screen actions map to server actions: 3 (today's members) sends 1, and 4 (total members)
        // sends 0.
        if(action == 3) {
            param.put("action", String.valueOf(1));
        } else if(action == 4) {
            param.put("action", String.valueOf(0));
        }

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
                if (!loadMore) {
                    if (mMemberList != null && mMemberList.size() > 0) {
                        mMemberList.clear();
                    }
                }
                Log.e("json_data", data.getString("data"));
                // The "data" field holds the member array; a null result leaves the list as it
                // was.
                List<User> userList = (ArrayList<User>) JSONArray.parseArray(data.getString("data"),User.class);
                if(userList != null) {
                    mMemberList.addAll(userList);
                }
                updateListView();
            }
        }, "https://www.shop-app.example/index.php" + GlobalInterface.SERVICE_COMMUNITY_MEMBER_LIST, param);
    }

    /**
     * Posts uid and the coupon id to the used-coupon member endpoint and merges the page like the
     * other loaders.
     */
    private void getHasUsedVipMemberList(boolean loadMore, String couponsid) {
        String uid = Common.getUid(mContext);
        checkIsLogin(uid);
        if (TextUtils.isEmpty(uid)) {
            return;
        }

        Map param = new HashMap();
        param.put("uid", uid);
        param.put("couponsid", this.couponsid);

        showProgressDialog();

        getListData(loadMore, new CallBack<JSONObject>() {
            @Override
            public void onError(VolleyError error) {
                hideProgressDialog();
            }

            @Override
            public void onComplete(boolean success, JSONObject data) {
                hideProgressDialog();
                Log.e("loveLife::", data.getString("data"));
                if (!success) {
                    return;
                }

                String jsonData = data.getString("data");
                if (!loadMore) {
                    if (mMemberList != null && mMemberList.size() > 0) {
                        mMemberList.clear();
                    }
                }

                List<User> list = JSONArray.parseArray(jsonData, User.class);
                if(list != null) {
                    mMemberList.addAll(list);
                }
                updateListView();
            }
        }, "https://www.shop-app.example/index.php" + GlobalInterface.GET_HAS_USED_VIP_MEMBER_LIST, param);
    }

    /**
     * Sends type straight through as the server action, so 0 and 1 pick which set the endpoint
     * returns.
     */
    private void getVipMemberListData(boolean loadMore, int type) {
        String uid = Common.getUid(mContext);
        checkIsLogin(uid);
        if (TextUtils.isEmpty(uid)) {
            return;
        }

        Map param = new HashMap();
        param.put("uid", uid);
        param.put("action", String.valueOf(type));

        showProgressDialog();

        getListData(loadMore, new CallBack<JSONObject>() {
            @Override
            public void onError(VolleyError error) {
                hideProgressDialog();
            }

            @Override
            public void onComplete(boolean success, JSONObject data) {
                hideProgressDialog();
                Log.e("loveLife::", data.getString("data"));
                if (!success) {
                    return;
                }

                String jsonData = data.getString("data");
                if (!loadMore) {
                    if (mMemberList != null && mMemberList.size() > 0) {
                        mMemberList.clear();
                    }
                }

                List<User> list = JSONArray.parseArray(jsonData, User.class);
                if(list != null) {
                    mMemberList.addAll(list);
                }
                updateListView();
            }
        }, "https://www.shop-app.example/index.php" + GlobalInterface.GET_VIP_MEMBER_LIST, param);
    }

    /**
     * Creates the adapter once with the row listener; later calls only notify it.
     */
    private void updateListView() {
        if (vipMemberAdapter != null) {
            vipMemberAdapter.notifyDataSetChanged();
        } else {
            vipMemberAdapter = new ShopManaberVipMemberAdapter(mContext, mMemberList, listener);
            mListView.setAdapter(vipMemberAdapter);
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
     * Row-button handler shared by all five views.
     */
    private ListViewItemListener listener = new ListViewItemListener() {

        @Override
        public void onItemBtnClick(View view, int position) {
            // Login is checked again at tap time, since the stored uid may have been cleared after
            // the list loaded.
            if(TextUtils.isEmpty(Common.getUid(mContext))) {
                Intent intent = new Intent();
                intent.setClass(mContext, LoginActivity.class);
                startActivity(intent);
                return;
            }
            Intent intent = new Intent();
            intent.setClass(mContext, OtherUserInfoActivity.class);
            // position indexes mMemberList, the list the adapter displays; the profile screen gets
            // the member's uid as "fuid".
            intent.putExtra("fuid",mMemberList.get(position).uid);
            startActivity(intent);
        }

        @Override
        public void onItemBtnLongClick(View view, int position) {
        }
    };

    /**
     * Opens the login screen when uid is empty; each loader still returns on its own empty check.
     */
    private void checkIsLogin(String uid) {
        if (TextUtils.isEmpty(uid)) {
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
            // Code 1 reloads the first page for the current action, replacing rows.
            if(action == 2) {
                getHasUsedVipMemberList(false, couponsid);
            } else if(action == 0 || action == 1) {
                getVipMemberListData(false, action);
            } else if(action == 3 || action == 4) {
                getSendMemberList(false, action);
            }
        } else if (msgCode == 2) {
            // Code 2 fetches the next page for the same action and appends it.
            if(action == 2) {
                getHasUsedVipMemberList(true, couponsid);
            } else if(action == 0 || action == 1) {
                getVipMemberListData(true, action);
            } else if(action == 3 || action == 4) {
                getSendMemberList(true, action);
            }
        }
    }
}
