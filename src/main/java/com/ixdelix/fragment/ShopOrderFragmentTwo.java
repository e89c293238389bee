/*
 * Presents the signed-in user's orders as a paged RecyclerView within a pull-to-refresh layout,
 * loading pages from the server with the saved uid and token. setupViews binds the views, sets the
 * pull listener and requests page 1. Pull-down leads to refreshData and pull-up to loadMoreData,
 * and both call getCarBagList. The response callback replaces or extends mList and calls showData,
 * which pads it and builds or notifies the adapter. state and currPage are set before a request
 * and consulted again when it returns or fails.
 */
package com.ixdelix.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.ixdelix.LoginActivity;
import com.ixdelix.R;
import com.ixdelix.ShopOrderDetailActivity;
import com.ixdelix.entity.User;
import com.ixdelix.global.Common;
import com.ixdelix.global.GlobalInterface;
import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.cynora.framework.BaseFragment;
import com.cynora.framework.api.CallBack;
import com.cynora.framework.view.XZToast;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShopOrderFragmentTwo extends BaseFragment implements View.OnClickListener {
    /**
     * showData branches on these. STATE_NORMAL creates the adapter, as do the other two while no
     * adapter exists yet; otherwise they use the one it made.
     */
    private static final int STATE_NORMAL = 0;//正常显示
    private static final int STATE_REFREH = 1;//刷新数据
    private static final int STATE_MORE = 2;//加载更多数据
    private View mView;
    RecyclerView mRecyclerView;
    MaterialRefreshLayout mRefreshLaout;

    /**
     * Sent as page; set to 1 by setup and refresh, incremented by load-more, decremented when
     * load-more fails, and taken from pageInfo.page after a success.
     */
    private int currPage = 1;//当前页码
    /**
     * Initially 1, so pull-up shows the toast until pageInfo.pageCount arrives.
     */
    private int totalPage = 1;//总页数
    private int pageSize = 20;//每页请求条数
    private int state = STATE_NORMAL;//状态

    /**
     * Shared with the adapter, which reads it directly, so notifyDataSetChanged picks up edits; it
     * carries nine blank User rows at the end after each showData.
     */
    private List<User> mList = new ArrayList<>();
    /**
     * Null until the first data arrives; while null, showData creates it no matter what state
     * says.
     */
    private CommonAdapter<User> oneAdapter;

    public static ShopOrderFragmentTwo newInstance() {
        return new ShopOrderFragmentTwo();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_card_bag, container, false);
        return mView;
    }

    @Override
    public void setupViews(View contentView) {
        super.setupViews(contentView);
        mRecyclerView = (RecyclerView) contentView.findViewById(R.id.recyclerview);
        mRefreshLaout = (MaterialRefreshLayout) contentView.findViewById(R.id.refresh_view);
        initRefreshLayout();

        // The initial fetch is a STATE_NORMAL load of page 1.
        state = STATE_NORMAL;
        currPage = 1;
        getCarBagList();
    }

    /**
     * 请求列表数据
     */
    private void getCarBagList() {

        // Without a saved uid, checkIsLogin opens the login screen and the load is closed via
        // onLoadFailed, sending nothing.
        String uid = Common.getUid(mContext);
        checkIsLogin(uid);
        if (TextUtils.isEmpty(uid)) {
            onLoadFailed();
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("uid", uid);
        map.put("token", Common.getToken(mContext));
        map.put("page", currPage + "");
        // Hidden again at the start of both callbacks, on success and on every failure.
        showProgressDialog();
        getData(new CallBack<JSONObject>() {
            @Override
            public void onError(VolleyError error) {
                hideProgressDialog();
                onLoadFailed();
            }

            @Override
            public void onComplete(boolean success, JSONObject response) {
                hideProgressDialog();
                if (!success) {
                    onLoadFailed();
                    return;
                } else {
                    // Page-1 loads (the first load and refresh) replace the list; only load-more
                    // appends to it, after dropping the previous page's nine empty rows.
                    if (state != STATE_MORE && mList != null && mList.size() > 0) {
                        mList.clear();
                    } else if (state == STATE_MORE && mList.size() >= 9) {
                        mList.subList(mList.size() - 9, mList.size()).clear();
                    }
                    // pageInfo, if present, sets the paging from the server; e.g. pageCount 5 and
                    // page 3 give totalPage 5 and currPage 3.
                    JSONObject pageInfo = response.getJSONObject("pageInfo");
                    if (pageInfo != null) {
                        totalPage = pageInfo.getIntValue("pageCount");
                        currPage = pageInfo.getIntValue("page");
                    }
                    // An empty or null data array adds nothing, but showData still appends the
                    // nine blank rows.
                    List<User> list1 = JSONArray.parseArray(response.getString("data"), User.class);
                    if (list1 != null && list1.size() > 0) {
                        mList.addAll(list1);
                    }
                    showData();
                }
            }
        }, "https://www.demo-mall.example/index.php" + GlobalInterface.MYGROUP, map);
    }

    /**
     * 校验是否登陆
     *
     * @param uid
     */
    private void checkIsLogin(String uid) {
        // Only opens LoginActivity; the caller ends the load on its own.
        if (TextUtils.isEmpty(uid)) {
            Intent intent = new Intent();
            intent.setClass(mContext, LoginActivity.class);
            startActivity(intent);
            return;
        }
    }

    /**
     * Finishes the running indicator after a failed request and restores the page for load-more.
     */
    private void onLoadFailed() {
        if (state == STATE_MORE) {
            // Puts back the page that loadMoreData added, so the same page is requested on the
            // next pull-up.
            currPage--;
        }
        // state stays as it is; the next refresh or load-more sets it again.
        finishLoading();
    }

    private void finishLoading() {
        if (state == STATE_REFREH) {
            mRefreshLaout.finishRefresh();
        } else if (state == STATE_MORE) {
            mRefreshLaout.finishRefreshLoadMore();
        }
    }

    /**
     * 显示数据
     */
    private void showData() {
        // Nine blank rows are appended each time; e.g. 20 rows become 29, and a following
        // load-more strips those nine before adding page 2.
        for (int i = 0; i < 9; i++) {
            mList.add(new User());
        }
        // If no adapter exists yet, a refresh or load-more result is shown as a first display.
        switch (oneAdapter == null ? STATE_NORMAL : state) {
            case STATE_NORMAL:
                oneAdapter = new CommonAdapter<User>(mContext, R.layout.item_shop_order, mList) {

                    // Binds nothing, so every row shows its layout exactly as inflated.
                    @Override
                    protected void convert(ViewHolder viewHolder, User item, int position) {
                    }
                };
                mRecyclerView.setAdapter(oneAdapter);
                mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
                mRecyclerView.setItemAnimator(new DefaultItemAnimator());

                oneAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                        // Any row opens the same detail screen, and the Intent has no extras.
                        startActivity(new Intent(mContext, ShopOrderDetailActivity.class));
                    }

                    @Override
                    public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                        return false;
                    }
                });
                // Stops the refresh or load-more indicator when one of those led to the adapter's
                // creation.
                finishLoading();
                break;
            case STATE_REFREH:
                oneAdapter.notifyDataSetChanged();
                mRecyclerView.scrollToPosition(0);
                mRefreshLaout.finishRefresh();
                break;
            case STATE_MORE:
                oneAdapter.notifyDataSetChanged();
                mRecyclerView.scrollToPosition(mList.size());
                mRefreshLaout.finishRefreshLoadMore();
                break;
        }
    }

    /**
     * 加载更多数据
     */
    private void loadMoreData() {
        state = STATE_MORE;
        currPage = ++currPage;
        getCarBagList();
    }

    /**
     * 刷新数据
     */
    private void refreshData() {
        state = STATE_REFREH;
        // Back to page 1, so the callback clears mList before adding the new rows.
        currPage = 1;
        getCarBagList();
    }

    /**
     * 初始化刷新控件
     */
    private void initRefreshLayout() {
        //开启上拉加载更多
        mRefreshLaout.setLoadMore(true);
        //设置监听器
        mRefreshLaout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                refreshData();
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                super.onRefreshLoadMore(materialRefreshLayout);
                // Pull-up requests only while pages remain; e.g. currPage 5 and totalPage 5 shows
                // the toast instead.
                if (currPage < totalPage) {
                    loadMoreData();
                } else {
                    new XZToast(mContext, "没有更多数据啦");
                    // Nothing else will end the pull-up indicator in this branch, so it is ended
                    // directly.
                    mRefreshLaout.finishRefreshLoadMore();
                }
            }
        });
    }
}
