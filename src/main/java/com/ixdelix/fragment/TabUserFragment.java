/*
 * Shows the user's friend list grouped by the server, with shortcut rows to other
 * friend-management screens and a keyword search. getUserList posts uid, token and the optional
 * keyword, refills the shared mDatas list in place, and either builds the RecyclerView adapter on
 * the first response or notifies it on later ones. Pull-to-refresh, UpdateUserList events from the
 * EventBus and the search button all call getUserList, and each sends the last search keyword. The
 * fragment is registered on the default EventBus from onCreate to onDestroy.
 */
package com.ixdelix.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.ixdelix.AddFriendActitivy;
import com.ixdelix.ManageGroupingActivity;
import com.ixdelix.MyGroupListActivity;
import com.ixdelix.NewFriednListActivity;
import com.ixdelix.R;
import com.ixdelix.TempFriednListActivity;
import com.ixdelix.adapter.FriendGooupAdptaer;
import com.ixdelix.entity.FriendGroupOutEnity;
import com.ixdelix.event.UpdateUserList;
import com.ixdelix.global.Common;
import com.ixdelix.global.GlobalInterface;
import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.cynora.framework.BaseFragment;
import com.cynora.framework.api.CallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TabUserFragment extends BaseFragment {

    private View mView;
    private RecyclerView recyclerView;
    private EditText et_keyword;
    /**
     * The adapter holds this same list object, so it is cleared and refilled in place and
     * notifyDataSetChanged then shows the new rows.
     */
    private List<FriendGroupOutEnity> mDatas = new ArrayList<>();
    private FriendGooupAdptaer friendGooupAdptaer;
    MaterialRefreshLayout mRefreshLaout;
    /**
     * Last trimmed search term; it is sent with every later fetch, refreshes and events included,
     * until another search replaces it.
     */
    String kewword;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cached view is detached from its old parent before reuse, since a view can only have
        // one parent.
        if (mView != null) {
            ViewGroup parent = (ViewGroup) mView.getParent();
            if (parent != null) {
                parent.removeView(mView);
            }
        } else {
            mView = inflater.inflate(R.layout.fragment_friend_list, container, false);
        }
        return mView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(UpdateUserList event) {
        // Reload requested from elsewhere shows a progress dialog because no pull-refresh
        // indicator is visible.
        getUserList(true);
    }

    @Override
    public void setupViews(View view) {
        super.setupViews(view);

        mRefreshLaout = (MaterialRefreshLayout) mView.findViewById(R.id.refresh_view);
        initRefreshLayout();

        mView.findViewById(R.id.rightlayout).setOnClickListener(this);
        mView.findViewById(R.id.rl_one).setOnClickListener(this);
        mView.findViewById(R.id.rl_two).setOnClickListener(this);
        mView.findViewById(R.id.rl_three).setOnClickListener(this);
        mView.findViewById(R.id.rl_four).setOnClickListener(this);
        mView.findViewById(R.id.iv_search).setOnClickListener(this);
        et_keyword = (EditText) mView.findViewById(R.id.et_keyword);
        recyclerView = (RecyclerView) mView.findViewById(R.id.recyclerview);
        getUserList(false);
    }

    /**
     * Only pull-to-refresh is used: load-more is turned off, and a load-more callback just ends
     * its animation.
     */
    private void initRefreshLayout() {
        mRefreshLaout.setLoadMore(false);
        mRefreshLaout.setMaterialRefreshListener(new MaterialRefreshListener() {

            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                getUserList(false);
            }

            @Override
            public void onRefreshLoadMore(final MaterialRefreshLayout materialRefreshLayout) {
                super.onRefreshLoadMore(materialRefreshLayout);
                mRefreshLaout.finishRefreshLoadMore();
            }
        });
    }

    /**
     * Returns without a request when no uid is stored; the keyword is only added when non-empty,
     * so an empty search asks for the full list.
     */
    private void getUserList(boolean isDialog) {

        String uid = Common.getUid(mContext);
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        Map map = new HashMap<>();
        map.put("uid", uid);
        map.put("token", Common.getToken(mContext));
        if (!TextUtils.isEmpty(kewword)) {
            map.put("keyword", kewword);
        }

        if (isDialog) {
            showProgressDialog();
        }
        getData(new CallBack<JSONObject>() {
            @Override
            public void onError(VolleyError error) {
                hideProgressDialog();
                mRefreshLaout.finishRefresh();
            }

            @Override
            public void onComplete(boolean success, JSONObject json) {
                // The refresh indicator is stopped on both the success and error paths so it never
                // keeps spinning.
                mRefreshLaout.finishRefresh();
                hideProgressDialog();
                if (!success) {
                    return;
                }
                // Cleared before parsing, so a null parse result leaves the list empty rather than
                // showing stale rows.
                mDatas.clear();
                List<FriendGroupOutEnity> list = JSONArray.parseArray(json.getString("data"), FriendGroupOutEnity.class);
                if (list != null) {
                    mDatas.addAll(list);
                }
                // The adapter and layout manager are set up once, on the first successful
                // response; later responses only notify the existing adapter.
                if (friendGooupAdptaer == null) {

                    friendGooupAdptaer = new FriendGooupAdptaer(mContext, mDatas);

                    LinearLayoutManager layoutManager = new LinearLayoutManager(mContext) {
                        @Override
                        public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                            return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                                    RecyclerView.LayoutParams.MATCH_PARENT);
                        }
                    };

                    layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                    layoutManager.setSmoothScrollbarEnabled(true);
                    recyclerView.setHasFixedSize(true);
                    recyclerView.setNestedScrollingEnabled(false);
                    recyclerView.setLayoutManager(layoutManager);

                    recyclerView.setAdapter(friendGooupAdptaer);
                } else {
                    friendGooupAdptaer.notifyDataSetChanged();
                }
            }
        }, "https://www.shop-app.example/index.php" + GlobalInterface.FG_USER_LIST, map);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // Any tap closes the soft keyboard, including the search tap after typing.
        hideKeyboard();
        switch (view.getId()) {
            case R.id.rightlayout:
                startActivity(new Intent(mContext, AddFriendActitivy.class));
                break;
            case R.id.rl_one:
                startActivity(new Intent(mContext, NewFriednListActivity.class));
                break;
            case R.id.rl_two:
                startActivity(new Intent(mContext, ManageGroupingActivity.class));
                break;
            case R.id.rl_three:
                startActivity(new Intent(mContext, TempFriednListActivity.class));
                break;
            case R.id.rl_four:
                startActivity(new Intent(mContext, MyGroupListActivity.class));
                break;
            case R.id.iv_search:
                // The typed text is trimmed before use: "  Tom " searches "Tom", and an all-space
                // entry becomes empty, so the next fetch drops the keyword and returns the full
                // list.
                kewword = et_keyword.getText().toString();
                if (TextUtils.isEmpty(kewword)) {
                    kewword = "";
                }
                kewword = kewword.trim();
                getUserList(false);
                break;
        }
    }
}
