/*
 * Shows a paged list of Group records fetched from the server, with pull-to-refresh, load-more and
 * keyword search, and labels each row by the "type" intent extra. Every fetch goes through
 * getGroupList. Its callback rebuilds or extends mList according to the shared state field, then
 * hands off to showData, which builds the adapter once and afterwards only notifies it.
 * refreshData and loadMoreData set state and currPage before fetching, so both fields must be set
 * before getGroupList runs. An UpdateTeam event on EventBus also triggers a refresh while the
 * activity is registered.
 */
package com.ixdelix;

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
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ShopPutMonmeyActivity extends IndexActivity implements TextView.OnEditorActionListener {
    //正常状态
    private static final int STATE_NORMAL = 0;
    //刷新状态
    private static final int STATE_REFREH = 1;
    //加载更多状态
    private static final int STATE_MORE = 2;

    private HobbyGroupListAdapter mNearlyGroupAdapter;

    private CommonAdapter<Group> myGroupListAdapter;
    private String mSearch;
    /**
     * Backing list shared with the adapter; after each successful load it ends with nine empty
     * Group objects appended by the callback.
     */
    private List<Group> mList = new ArrayList<Group>();
    /**
     * 1-based page sent to the server; replaced by the server's pageInfo.page when present.
     */
    private int currPage = 1;
    /**
     * Taken from pageInfo.pageCount; load-more fetches only while currPage is below it, so the
     * initial 1 allows no load-more until the server reports more pages.
     */
    private int totalPage = 1;
    private int pageSize = 20;
    /**
     * Chooses how the callback merges results and how showData and onLoadFailed stop the refresh
     * layout.
     */
    private int state = STATE_NORMAL;
    RecyclerView mRecyclerView;
    MaterialRefreshLayout mRefreshLaout;
    /**
     * A missing extra gives 0, which labels amounts; any other value labels counts.
     */
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_money);
        // Paired with the unregister in onDestroy, so UpdateTeam events stop arriving after
        // destruction.
        EventBus.getDefault().register(this);
    }

    @Override
    public void setupViews() {
        type = getIntent().getIntExtra("type", 0);
        if (type == 0) {
            setTitleLayout("投放金额");
        } else {
            setTitleLayout("投放数量");
        }
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        mRefreshLaout = (MaterialRefreshLayout) findViewById(R.id.refresh_view);
        initRefreshLayout();
        // The first load runs as STATE_NORMAL from page 1, so its result builds the adapter.
        state = STATE_NORMAL;
        currPage = 1;
        getGroupList();
    }

    public void getGroupList() {
        String uid = Common.getUid(mContext);
        Map<String, String> map = new HashMap<String, String>();
        map.put("uid", uid);
        map.put("token", Common.getToken(mContext));
        // mSearch is null until the first search action sets it.
        map.put("keyword", mSearch);
        map.put("page", currPage + "");
        showProgressDialog();
        /**
         * 发送请求
         */
        getData(new CallBack<JSONObject>() {
            @Override
            public void onError(VolleyError error) {
                hideProgressDialog();
                onLoadFailed();
            }

            @Override
            public void onComplete(boolean issuccess, JSONObject object) {
                hideProgressDialog();
                // On failure the list is left untouched and an advanced load-more page is stepped back.
                if (!issuccess) {
                    onLoadFailed();
                    return;
                }
                //切换到正常请求的时候
                if (state != STATE_MORE) {
                    if (mList != null && mList.size() > 0)
                        mList.clear();
                } else if (mList.size() >= 9) {
                    mList.subList(mList.size() - 9, mList.size()).clear();
                }
                JSONObject jsonObject = object.getJSONObject("pageInfo");
                if (jsonObject != null) {
                    totalPage = jsonObject.getIntValue("pageCount");
                    // The server's page number overrides the locally advanced one.
                    currPage = jsonObject.getIntValue("page");
                }
                List<Group> mlist = JSONArray.parseArray(object.getString("data"), Group.class);
                if (mlist != null && mlist.size() > 0) {
                    mList.addAll(mlist);
                }
                // Appended after every successful load, even an empty one, so the list always ends
                // with these nine; the next load-more removes exactly them.
                for (int i = 0; i < 9; i++) {
                    mList.add(new Group());
                }
                showData();
            }
        }, "https://www.shopserver.example/index.php" + GlobalInterface.USER_ADDRESS_LIST, map);
    }

    private void onLoadFailed() {
        // STATE_NORMAL has no refresh animation to stop, so only the other two states are handled.
        if (state == STATE_MORE) {
            currPage--;
            mRefreshLaout.finishRefreshLoadMore();
        } else if (state == STATE_REFREH) {
            mRefreshLaout.finishRefresh();
        }
    }

    private void showData() {
        //通过不同的状态来更新不同的数据
        switch (myGroupListAdapter == null ? STATE_NORMAL : state) {
            // Only this branch creates the adapter bound to mList; the refresh and load-more
            // branches just notify it, and this branch runs instead while no adapter exists yet.
            case STATE_NORMAL:
                myGroupListAdapter = new CommonAdapter<Group>(mContext, R.layout.item_shop_comment, mList) {
                    @Override
                    protected void convert(ViewHolder holder, Group data, int position) {
                        // Each row hides the arrow and shows a fixed label chosen only by type,
                        // independent of data and position.
                        holder.setVisible(R.id.iv_arrow, false);
                        if (type == 0) {
                            holder.setText(R.id.tv_comment, "1000.00元");
                        } else {
                            holder.setText(R.id.tv_comment, "1000人查看");
                        }
                    }
                };
                mRecyclerView.setAdapter(myGroupListAdapter);
                mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
                mRecyclerView.setItemAnimator(new DefaultItemAnimator());
                myGroupListAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {

                    @Override
                    public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                    }

                    @Override
                    public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                        return false;
                    }
                });
                // When a refresh finishes before any load has built the adapter, this branch runs
                // and must still stop the refresh spinner.
                if (state == STATE_REFREH) {
                    mRefreshLaout.finishRefresh();
                }
                break;
            case STATE_REFREH:
                myGroupListAdapter.notifyDataSetChanged();
                mRecyclerView.scrollToPosition(0);
                mRefreshLaout.finishRefresh();
                break;
            case STATE_MORE:
                myGroupListAdapter.notifyDataSetChanged();
                // mList.size() is one past the last index, so this scrolls to the end of the list,
                // trailing empty rows included.
                mRecyclerView.scrollToPosition(mList.size());
                mRefreshLaout.finishRefreshLoadMore();
                break;
        }
    }

    private void loadMoreData() {
        state = STATE_MORE;
        // The page is advanced before the request; onLoadFailed steps it back if the load fails.
        this.currPage++;
        getGroupList();
    }

    private void refreshData() {
        state = STATE_REFREH;
        // A refresh restarts at page 1, and the callback clears mList instead of trimming it.
        currPage = 1;
        getGroupList();
    }

    private void initRefreshLayout() {
        //设置是否可以加载更多
        mRefreshLaout.setLoadMore(true);
        //设置刷新监听
        mRefreshLaout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                refreshData();
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                super.onRefreshLoadMore(materialRefreshLayout);
                // e.g. currPage 2 with totalPage 3 loads page 3; at currPage 3 the toast shows and
                // the load-more spinner stops without a request.
                if (currPage < totalPage) {
                    loadMoreData();
                } else {
                    new XZToast(mContext, "没有更多数据啦");
                    mRefreshLaout.finishRefreshLoadMore();
                }
            }
        });
    }

    @Override  //处理按钮点击事件
    public void onClick(View v) {
        super.onClick(v);
        hideKeyboard();
        switch (v.getId()) {
            case R.id.leftlayout:
                finish();
                break;
        }
    }

    //搜索监听
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            // The typed text becomes the keyword for this request and all later ones, refreshes
            // and load-more included.
            mSearch = v.getText().toString();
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
     * 收到更新事件后刷新数据
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(UpdateTeam event) {
        // Delivered on the main thread as the subscription requires, so the refresh can show
        // dialogs and update views.
        refreshData();
    }
}
