/*
 * Shows a grid of square posts for one ranking list, chosen by the "title" intent extra, and pages
 * them in from the server with pull-to-refresh and load-more. setupViews binds the views, wires
 * the refresh listener and sends the first getSquareList request. Each response fills the shared
 * mList, and showData then either builds the adapter on the first load or notifies it. The state
 * field, set before each request, tells the callback whether to clear or append and tells showData
 * which indicator to stop. An UpdateFriednCircle event posted through EventBus triggers a refresh
 * while the activity is registered.
 */
package com.ixdelix;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.ixdelix.entity.ImageEnity;
import com.ixdelix.entity.SquareEnity;
import com.ixdelix.event.UpdateFriednCircle;
import com.ixdelix.global.Common;
import com.ixdelix.global.FeatureFunction;
import com.ixdelix.global.GlobalInterface;
import com.ixdelix.util.GlideUtils;
import com.ixdelix.widget.CircleImageView;
import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.cynora.framework.api.CallBack;
import com.cynora.framework.view.XZToast;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 广场列表
 */
public class SquareListClassifyActivity extends IndexActivity {
    private static final int RESQUEST_CODE_MAP = 1;// 地图界面
    private String title;

    GridView gridview;

    MaterialRefreshLayout mRefreshLaout;
    /**
     * Built once in showData's STATE_NORMAL branch over mList and only notified by later loads, so
     * it stays null until a first load succeeds.
     */
    private CommonAdapter<SquareEnity> mAdapter;
    /**
     * Cleared and appended in place rather than replaced, because the adapter was created on this
     * same list object.
     */
    private List<SquareEnity> mList = new ArrayList<SquareEnity>();

    private String lat, lng;//纬度，经度
    private String city;// 城市

    /**
     * A 1-based page sent as "page"; after each successful response it is overwritten with the
     * page the server reports.
     */
    private int currPage = 1;// 当前页
    /**
     * The server's pageCount; load-more is only requested while currPage is below it.
     */
    private int totalPage = 1;// 总页数
    private int pageSize = 20;// 每页多少条记录
    private final static int STATE_NORMAL = 0;// 正常状态，直接显示，无刷新
    private final static int STATE_REFREH = 1;// 下拉刷新
    private final static int STATE_MORE = 2;// 点击加载更多
    /**
     * Must be set before each request, because the response callback and onLoadFailed read it to
     * decide whether to append and which indicator to finish.
     */
    private int state = STATE_NORMAL;// 当前状态

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_square_list_classify);
        // Registered here and unregistered in onDestroy, so onMessageEvent only fires while the
        // activity exists.
        EventBus.getDefault().register(this);
    }

    /**
     * 联网获取数据
     */
    public void getSquareList() {
        // The three known list titles map to type 1, 2 and 3; any other title sends no type. title
        // must be non-null, so setupViews reads it before the first call.
        Map<String, String> inputs = new HashMap<>();
        inputs.put("uid", Common.getUid(mContext));
        inputs.put("token", Common.getToken(mContext));
        inputs.put("page", currPage + "");
        if (title.equals("热点榜")) { // 热点榜
            inputs.put("type", "1");
        }
        if (title.equals("人气榜单")) {//人气榜单
            inputs.put("type", "2");
        }
        if (title.equals("最热视频")) { // 最热视频
            inputs.put("type", "3");
        }
        showProgressDialog();
        getData(new CallBack<JSONObject>() {
            @Override
            public void onError(VolleyError error) {
                hideProgressDialog();
                onLoadFailed();
            }

            @Override
            public void onComplete(boolean result, JSONObject data) {
                hideProgressDialog();
                if (!result) {
                    onLoadFailed();
                    return;
                }
                // 2 is STATE_MORE: a first load or a refresh replaces the list, while a load-more
                // appends to it.
                if (state != 2 && mList != null && mList.size() > 0) {
                    mList.clear();
                }
                // When pageInfo is missing, currPage and totalPage keep their previous values.
                JSONObject pageObject = data.getJSONObject("pageInfo");
                if (pageObject != null) {
                    totalPage = pageObject.getIntValue("pageCount");
                    currPage = pageObject.getIntValue("page");
                }
                // The posts arrive as a JSON string under "data"; a null or empty result leaves
                // mList unchanged, but showData still runs so the indicators stop.
                List<SquareEnity> enities = JSONArray.parseArray(data.getString("data"), SquareEnity.class);
                if (enities != null && enities.size() > 0)
                    mList.addAll(enities);
                showData();
            }

        }, "https://www.square-app.example/index.php" + GlobalInterface.SQUARE_TOP_LIST, inputs);
    }

    private void showData() {
        // A first load builds the adapter and stops the pull indicator, a refresh notifies and
        // stops it, and a load-more notifies and stops the load-more spinner.
        switch (state) {
            case STATE_NORMAL:
                mAdapter = new CommonAdapter<SquareEnity>(mContext, R.layout.item_square_list_item, mList) {
                    @Override
                    protected void convert(ViewHolder holder, SquareEnity s, int position) {
                        CircleImageView civ_head = holder.getView(R.id.iv_head);
                        ImageView iv_pic = holder.getView(R.id.iv_pic);
                        String url = "";
                        String cover = "";
                        // Each cell shows only the first image; a post with no images gets an
                        // empty url and cover.
                        List<ImageEnity> images = s.getImage();
                        if (images != null && images.size() > 0) {
                            url = images.get(0).getSmallUrl();
                            cover = images.get(0).getFengmian();
                        }
                        // A video shows its cover image with the play icon; otherwise the small
                        // image URL is loaded and the icon hidden, which also resets recycled
                        // cells.
                        if (FeatureFunction.isVideo(url)) {
                            GlideUtils.load(mContext, cover, iv_pic);
                            holder.setVisible(R.id.iv_video,true);
                        } else {
                            GlideUtils.load(mContext, url, iv_pic);
                            holder.setVisible(R.id.iv_video,false);
                        }
                        GlideUtils.loadHead(mContext, s.getHead(), civ_head);
                        holder.setText(R.id.tv_name, s.getName());//名称
                        holder.setText(R.id.tv_play_count, s.getBrowse_count());//浏览量
                        holder.setText(R.id.tv_money, s.getReward_money());//赏金
                        holder.setText(R.id.tv_content, s.getContent());//内容
                    }
                };
                gridview.setAdapter(mAdapter);
                mRefreshLaout.finishRefresh();
                break;
            case STATE_REFREH:
                // The adapter already points at mList, so a notify is enough to show the replaced
                // rows.
                mAdapter.notifyDataSetChanged();
                mRefreshLaout.finishRefresh();
                break;
            case STATE_MORE:
                mAdapter.notifyDataSetChanged();
                mRefreshLaout.finishRefreshLoadMore();
                break;
        }
    }

    /**
     * 获取更多数据
     */
    private void loadMoreData() {
        // Example: on page 2 of 5 this requests page 3; if it fails, onLoadFailed steps back to 2
        // so the next pull retries page 3.
        state = STATE_MORE;
        currPage++;
        getSquareList();
    }

    private void onLoadFailed() {
        if (state == STATE_MORE) {
            currPage--;
            mRefreshLaout.finishRefreshLoadMore();
        } else {
            mRefreshLaout.finishRefresh();
        }
    }

    /**
     * 刷新
     */
    private void refreshData() {
        state = STATE_REFREH;
        currPage = 1;
        // With no adapter yet (the first load failed), the refresh is treated as a first load, so
        // showData builds the adapter instead of notifying a null one.
        if (mAdapter == null) {
            state = STATE_NORMAL;
        }
        getSquareList();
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
                // At currPage equal to totalPage (e.g. 3 of 3) no request is made; the toast
                // appears and the load-more spinner is stopped here.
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
                break;
            default:
                break;
        }
    }

    @Override
    public void setupViews() {
        // title is read before getSquareList because the request body depends on it; the views and
        // listener are set up first because the request's callbacks use them.
        title = getIntent().getStringExtra("title");
        setTitleLayout(title);
        gridview = (GridView) findViewById(R.id.gridview);
        mRefreshLaout = (MaterialRefreshLayout) findViewById(R.id.refresh_view);
        initRefreshLayout();
        state = STATE_NORMAL;
        currPage = 1;
        getSquareList();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(UpdateFriednCircle event) {
        refreshData();
    }
}
