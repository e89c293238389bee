/*
 * Shows a paged ranking of users with reward amounts, fetched from the server into a RecyclerView
 * inside a pull-to-refresh layout. The pos and tab_type arguments from newInstance are sent as
 * "type" and "tab_type". The state field tells the shared request callback how to apply results:
 * build the adapter, replace and scroll to the top, or append. currPage and totalPage come from
 * the response's pageInfo and decide whether a load-more request is made.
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
import android.widget.ImageView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.ixdelix.LoginActivity;
import com.ixdelix.OtherUserInfoActivity;
import com.ixdelix.R;
import com.ixdelix.RewardRankingActivity;
import com.ixdelix.entity.User;
import com.ixdelix.global.Common;
import com.ixdelix.global.GlobalInterface;
import com.ixdelix.util.GlideUtils;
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

public class FragmentRewadRankingList extends BaseFragment implements View.OnClickListener {


    RecyclerView mRecyclerView;
    MaterialRefreshLayout mRefreshLaout;

    /**
     * Built once on the first successful load in STATE_NORMAL; later refreshes and load-mores
     * reuse it and only notify it.
     */
    private CommonAdapter<User> oneAdapter;
    private int currPage = 1;// 当前页数
    private int totalPage = 1;// 总页数
    private int pageSize = 20;// 每页返回数据量
    /**
     * Holds one of the STATE_ constants; it is set before each request and read in the callback
     * and in onLoadFailed.
     */
    private int state = 0;
    /**
     * The same list instance backs the adapter, so it is cleared and filled in place rather than
     * replaced.
     */
    private List<User> mList = new ArrayList<User>();

    private static final int STATE_NORMAL = 0;
    private static final int STATE_REFREH = 1;
    private static final int STATE_MORE = 2;
    private int pos;
    private View mView;
    private int tab_type;


    /**
     * Both values are stored as arguments and read back in setupViews; for example, newInstance(t,
     * 1) makes requests that also carry the host activity's city.
     */
    public static FragmentRewadRankingList newInstance(int type, int pos) {
        Bundle args = new Bundle();
        FragmentRewadRankingList fragment = new FragmentRewadRankingList();
        args.putInt("pos", pos);
        args.putInt("tab_type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_card_bag, container, false);
        return mView;
    }

    @Override
    public void setupViews(View view) {
        super.setupViews(view);
        // getArguments() must be non-null here, as it is when the fragment comes from newInstance.
        pos = getArguments().getInt("pos");
        tab_type = getArguments().getInt("tab_type");

        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        mRefreshLaout = (MaterialRefreshLayout) view.findViewById(R.id.refresh_view);
        initRefreshLayout();
        // The first load uses STATE_NORMAL and page 1 so that showData builds the adapter.
        state = STATE_NORMAL;
        currPage = 1;
        getCarBagList();
    }

    private void getCarBagList() {
        String uid = Common.getUid(mContext);
        checkIsLogin(uid);
        Map<String, String> map = new HashMap<>();
        map.put("uid", uid);
        map.put("token", Common.getToken(mContext));
        map.put("page", "" + currPage);
        map.put("type", "" + pos);
        map.put("tab_type", "" + tab_type);

        // With pos 1, mContext is cast to RewardRankingActivity; any other host would throw
        // ClassCastException here.
        if (pos == 1) {
            map.put("city", ((RewardRankingActivity) mContext).getCity());
        }
        showProgressDialog();
        getData(new CallBack<JSONObject>() {
            @Override
            public void onComplete(boolean flag, JSONObject result) {
                hideProgressDialog();
                if (!flag) {
                    onLoadFailed();
                    return;
                }
                // Old rows are cleared only after a successful response, so a failed refresh keeps
                // the previous list.
                if (state != STATE_MORE && mList != null && mList.size() > 0) {
                    mList.clear();
                }
                // The server's page and pageCount override the local values. Without pageInfo,
                // currPage keeps the value set before the request and totalPage keeps its old
                // value.
                JSONObject pageInfo = result.getJSONObject("pageInfo");
                if (pageInfo != null) {
                    totalPage = pageInfo.getIntValue("pageCount");
                    currPage = pageInfo.getIntValue("page");
                }

                // A null or empty data array adds nothing, but showData still runs, so an empty
                // refresh shows an empty list.
                List<User> list = JSONArray.parseArray(result.getString("data"), User.class);
                if (list != null && list.size() > 0)
                    mList.addAll(list);
                showData();
            }

            @Override
            public void onError(VolleyError error) {
                hideProgressDialog();
                onLoadFailed();
            }

        }, "https://www.app.example/index.php" + GlobalInterface.REWARDRANKING, map);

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
                // Binds each row's avatar, name, amount and gender icon, and makes the row's main
                // view open that user's profile.
                oneAdapter = new CommonAdapter<User>(mContext, R.layout.item_reward_ranking, mList) {
                    @Override
                    protected void convert(ViewHolder holder, final User user, final int position) {
                        ImageView imgView = (ImageView) holder.getView(R.id.iv_head);
                        GlideUtils.loadHeadRadius(mContext, user.head, imgView, 4);
                        holder.setText(R.id.tv_name, user.name);
                        holder.setText(R.id.tv_money, "¥" + user.sum_money);
                        // Only a gender equal to that exact string gets the boy icon; null or any
                        // other value gets the girl icon.
                        if (user.gender != null && user.gender.equals("男")) {
                            holder.setImageDrawable(R.id.iv_gender, mContext.getResources().getDrawable(R.drawable.reward_boy));
                        } else {
                            holder.setImageDrawable(R.id.iv_gender, mContext.getResources().getDrawable(R.drawable.reward_girl));
                        }
                        holder.setOnClickListener(R.id.shop_detial_mainView, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The clicked user's uid is read from mList at click time and
                                // passed as "fuid", together with "type" 0.
                                startActivity(new Intent(mContext, OtherUserInfoActivity.class).putExtra("type", 0).putExtra("fuid", mList.get(position).uid));
                            }
                        });
                    }
                };

                mRecyclerView.setAdapter(oneAdapter);
                mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
                mRecyclerView.setItemAnimator(new DefaultItemAnimator());
                oneAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                    }

                    @Override
                    public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                        return false;
                    }
                });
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
     * On a failed load-more the page is stepped back so the next try asks for the same page; for
     * example, 2 goes to 3 in loadMoreData, then back to 2 on failure.
     */
    private void onLoadFailed() {
        if (state == STATE_MORE) {
            currPage = currPage - 1;
            mRefreshLaout.finishRefreshLoadMore();
        } else {
            mRefreshLaout.finishRefresh();
        }
    }

    private void loadMoreData() {
        state = STATE_MORE;
        currPage = currPage + 1;
        getCarBagList();
    }

    /**
     * If no adapter exists yet, for example because the first load failed, the state falls back to
     * STATE_NORMAL so the callback builds it.
     */
    private void refreshData() {
        state = STATE_REFREH;
        currPage = 1;
        if (oneAdapter == null) {
            state = STATE_NORMAL;
        }
        getCarBagList();
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * 初始化下拉刷新上拉加载
     */
    private void initRefreshLayout() {
        // Enables pull-up loading; the pull-down refresh reloads page 1.
        mRefreshLaout.setLoadMore(true);
        mRefreshLaout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                refreshData();
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                super.onRefreshLoadMore(materialRefreshLayout);
                // More pages are requested only while currPage < totalPage; for example, at page 2
                // of 2 a toast is shown and the spinner is stopped instead.
                if ((currPage < totalPage)) {
                    loadMoreData();
                } else {
                    new XZToast(mContext, "没有更多数据啦");
                    mRefreshLaout.finishRefreshLoadMore();
                }
            }
        });
    }
}
