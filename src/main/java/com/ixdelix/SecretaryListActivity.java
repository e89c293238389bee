/*
 * Shows a paged list of secretary entries fetched from the server, with pull-to-refresh and
 * load-more. Every request goes through secretaryList, whose reply updates the shared mList and
 * the page counters and then calls showData. showData acts on the state field: a first load builds
 * the adapter, a refresh redraws from the top, and a load-more appends. Failures go to
 * onLoadFailed, which closes the active indicator and undoes the page step of a failed load-more.
 * A SecretaryEvent posted on the EventBus reloads page one while the activity is registered,
 * between onCreate and onDestroy.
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
import com.ixdelix.entity.SecretaryEntity;
import com.ixdelix.event.SecretaryEvent;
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
 * 差聚小秘书列表
 */

public class SecretaryListActivity extends IndexActivity {

    RecyclerView mRecyclerView;
    MaterialRefreshLayout mRefreshLaout;

    /**
     * Page numbers start at 1. After each successful reply, currPage and totalPage are overwritten
     * from the server's pageInfo, and load-more is offered only while currPage is below totalPage.
     */
    private int currPage = 1; //当前页
    private int totalPage = 1; //总页码
    private int pageSize = 20; //每页条数
    /**
     * Chooses how showData presents a reply and which indicator onLoadFailed closes; it is set
     * before each request and not reset afterwards.
     */
    private int state = STATE_NORMAL; //刷新状态
    private static final int STATE_NORMAL = 0;
    private static final int STATE_REFREH = 1;
    private static final int STATE_MORE = 2;

    /**
     * Cleared and refilled in place, never reassigned, because the adapter is built from this list
     * and item clicks index into it.
     */
    private List<SecretaryEntity> mList = new ArrayList<>();
    private CommonAdapter<SecretaryEntity> mySecretaryEntityListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_list_view);
        // Registration lasts until onDestroy, so onMessageEvent receives events only during that
        // span.
        EventBus.getDefault().register(this);
    }

    @Override
    public void setupViews() {
        setTitleLayout("差聚小秘书");

        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        mRefreshLaout = (MaterialRefreshLayout) findViewById(R.id.refresh_view);

        initRefreshLayout();
        // The first load runs in the normal state so that showData creates the adapter.
        state = STATE_NORMAL;
        currPage = 1;
        secretaryList();
        setSecretaryLook();
    }

    private void secretaryList() {

        // Opens the login screen when no uid is stored.
        checkIsLogin(Common.getUid(mContext));
        Map<String, String> params = new HashMap<>();
        params.put("uid", Common.getUid(mContext));
        params.put("token", Common.getToken(mContext));
        params.put("page", String.valueOf(currPage));

        showProgressDialog();
        getData(new CallBack<JSONObject>() {
            @Override
            public void onError(VolleyError error) {
                hideProgressDialog();
                onLoadFailed();
            }

            @Override
            public void onComplete(boolean isSuccess, JSONObject content) {
                hideProgressDialog();
                if (isSuccess) {
                    // A refresh or first load replaces the list, while a load-more appends to it.
                    // For example, refreshing after two pages of 20 drops those 40 entries before
                    // page 1 is added.
                    if (state != STATE_MORE && mList != null && mList.size() > 0) {
                        mList.clear();
                    }

                    JSONObject pageInfo = content.getJSONObject("pageInfo");
                    // A missing pageInfo leaves both counters as they were, so currPage keeps the
                    // value that was requested.
                    if (pageInfo != null) {
                        totalPage = pageInfo.getIntValue("pageCount");
                        currPage = pageInfo.getIntValue("page");
                    }

                    JSONObject jsonData = content.getJSONObject("data");
                    List<SecretaryEntity> secretaryList = null;
                    if (jsonData != null) {
                        // The entries arrive as a JSON array string under data.list. If data is
                        // missing or the array is empty, nothing is added, but showData still runs
                        // so the indicators are closed.
                        secretaryList = JSONArray.parseArray(jsonData.getString("list"), SecretaryEntity.class);
                    }

                    if (secretaryList != null && secretaryList.size() > 0) {
                        mList.addAll(secretaryList);
                    }

                    showData();
                } else {
                    onLoadFailed();
                }
            }
        }, "https://www.app.example/index.php" + GlobalInterface.SECRETARYLIST, params);
    }


    private void setSecretaryLook() {
        checkIsLogin(Common.getUid(mContext));
        Map<String, String> params = new HashMap<>();
        params.put("uid", Common.getUid(mContext));
        params.put("token", Common.getToken(mContext));

        getData(new CallBack<JSONObject>() {

            @Override
            public void onComplete(boolean isSuccess, JSONObject content) {
                if (isSuccess) {

                }
            }

            @Override
            public void onError(VolleyError error) {

            }
        }, "https://www.app.example/index.php" + GlobalInterface.SETSECRETARYLOOK, params);
    }


    private void checkIsLogin(String uid) {
        if (TextUtils.isEmpty(uid)) {
            Intent intent = new Intent();
            intent.setClass(mContext, LoginActivity.class);
            startActivity(intent);
            return;
        }
    }

    private void showData() {

        switch (state) {
            case STATE_NORMAL:
                // Each row binds the image through GlideUtils, the title, the creation time, and
                // the comment count with its suffix.
                mySecretaryEntityListAdapter = new CommonAdapter<SecretaryEntity>(mContext, R.layout.item_secreatary, mList) {
                    @Override
                    protected void convert(ViewHolder holder, SecretaryEntity secretaryEntity, int position) {
                        ImageView imageView = holder.getView(R.id.iv_head);
                        GlideUtils.load(mContext, secretaryEntity.getSmall_img(), imageView);

                        holder.setText(R.id.tv_title, secretaryEntity.getTitle());
                        holder.setText(R.id.tv_time, secretaryEntity.getCreatetime());
                        holder.setText(R.id.tv_comment, secretaryEntity.getComment_count() + "评论");
                    }
                };

                mRecyclerView.setAdapter(mySecretaryEntityListAdapter);
                mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
                mRecyclerView.setItemAnimator(new DefaultItemAnimator());

                mySecretaryEntityListAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                        // Opens the detail screen with the id of the clicked entry, taken from
                        // mList at the clicked position.
                        startActivity(new Intent(mContext, SecretaryDetailActivity.class).putExtra("id", mList.get(position).getId()));
                    }

                    @Override
                    public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                        return false;
                    }
                });
                mRefreshLaout.finishRefresh();
                break;
            case STATE_REFREH:
                // After a refresh the list holds page 1 again, so the view jumps back to the top.
                mySecretaryEntityListAdapter.notifyDataSetChanged();
                mRecyclerView.scrollToPosition(0);
                mRefreshLaout.finishRefresh();
                break;

            case STATE_MORE:
                // After a load-more the new entries are at the end, so the view scrolls toward the
                // end and the load-more indicator is closed.
                mySecretaryEntityListAdapter.notifyDataSetChanged();
                mRecyclerView.scrollToPosition(mList.size());
                mRefreshLaout.finishRefreshLoadMore();
                break;
        }
    }

    private void loadMoreData() {
        state = STATE_MORE;
        // Steps the page before the request; if it fails, onLoadFailed steps back. For example,
        // moving from 2 to 3 and failing returns currPage to 2, so the next pull asks for page 3
        // again.
        currPage++;
        secretaryList();
    }

    private void onLoadFailed() {
        if (state == STATE_MORE) {
            currPage--;
            mRefreshLaout.finishRefreshLoadMore();
        } else {
            mRefreshLaout.finishRefresh();
        }
    }

    //刷新
    private void refreshData() {
        state = STATE_REFREH;
        currPage = 1;
        // Before the first adapter exists, a refresh is treated as a first load, because the
        // refresh branch of showData needs an adapter to notify.
        if (mySecretaryEntityListAdapter == null) {
            state = STATE_NORMAL;
        }
        secretaryList();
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
                // For example, currPage 2 of totalPage 3 loads page 3. At 3 of 3, a toast is shown
                // and the load-more indicator is closed at once.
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
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread because the reload shows a dialog and updates views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SecretaryEvent event) {
        refreshData();
    }
}
