/*
 * Shows the user's wallet: the balance, an expected-profit line and a paged list of account
 * records loaded from the server, plus a popup menu and buttons that open other wallet screens.
 * setupViews binds the views, sets up the refresh layout, requests page 1 and builds the popup.
 * Every load goes through getAccountRecordEnityList, whose callback either calls onLoadFailed or
 * fills mList and then calls showData. The shared field state (normal, refresh or more) decides
 * whether mList is cleared and how the screen is updated. Pull-down, the search action and
 * UpdateWallectEvent all go through refreshData, and pull-up goes through loadMoreData.
 */
package com.ixdelix;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.ixdelix.entity.AccountRecordEnity;
import com.ixdelix.entity.WallectEntiy;
import com.ixdelix.event.UpdateWallectEvent;
import com.ixdelix.global.Common;
import com.ixdelix.global.FeatureFunction;
import com.ixdelix.global.GlobalInterface;
import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.cynora.framework.api.CallBack;
import com.cynora.framework.view.XZToast;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 我的钱包
 */
public class MyWallectActivity extends IndexActivity implements TextView.OnEditorActionListener {
    /**
     * These views are bound in setupViews and are null before it runs, so the request and refresh
     * code must not run earlier.
     */
    RecyclerView mRecyclerView;
    MaterialRefreshLayout mRefreshLaout;
    TextView tv_withdraw_money, tv_profit;
    /**
     * The adapter is built over this same list object, so the code fills it in place and then
     * calls notifyDataSetChanged. Reassigning the field would detach it from the adapter.
     */
    private List<AccountRecordEnity> mList = new ArrayList<AccountRecordEnity>();
    /**
     * Keyword sent with every request. It stays null until the first search action, then is kept
     * for later refreshes and pages.
     */
    private String mSearch;
    private PopupWindow popupWindow;
    private View contentView;
    /**
     * Last parsed response, stored here so that showData can read the balance and expected money
     * from it.
     */
    private WallectEntiy wallectEntiy;
    /**
     * Created only in the STATE_NORMAL branch of showData. refreshData checks whether it is null
     * to choose between building it and only notifying it.
     */
    private CommonAdapter<AccountRecordEnity> myAccountRecordEnityListAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lovelife_wallet_view);
        // Registering lets onMessageEvent receive UpdateWallectEvent. The matching unregister is
        // in onDestroy.
        EventBus.getDefault().register(this);

    }


    @Override
    public void setupViews() {

        setTitleContent(R.drawable.black_back_icon, R.drawable.near_more, "钱包");
        mTitleLayout.setBackgroundColor(Color.parseColor("#ffffff"));
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        mRefreshLaout = (MaterialRefreshLayout) findViewById(R.id.refresh_view);
        tv_withdraw_money = (TextView) findViewById(R.id.tv_withdraw_money);
        tv_profit = (TextView) findViewById(R.id.tv_profit);
        findViewById(R.id.ll_profit).setOnClickListener(this);
        findViewById(R.id.tv_withdraw).setOnClickListener(this);
        findViewById(R.id.tv_recharge).setOnClickListener(this);

        // The refresh listener is set before the first request because both result paths call
        // finishRefresh on this layout.
        initRefreshLayout();
        // The first load runs in STATE_NORMAL so that showData creates the adapter and layout
        // manager.
        state = STATE_NORMAL;
        currPage = 1;
        getAccountRecordEnityList();
        initPopWindow();

    }


    private void initPopWindow() {
        // The popup is 135 dp wide and as tall as its content. It is built once and reused each
        // time the title's right button is clicked.
        contentView = LayoutInflater.from(this).inflate(R.layout.pop_wallect, null);
        popupWindow = new PopupWindow(contentView,
                FeatureFunction.dip2px(mContext, 135), WindowManager.LayoutParams.WRAP_CONTENT);
        //设置PopupWindow可获得焦点
        popupWindow.setFocusable(true);
        //设置PopupWindow的背景  这个是为了点击“返回Back”也能使其消失，并且并不会影响你的背景
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        //设置PopupWindow可触摸区域
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        // 账户余额
        contentView.findViewById(R.id.tv_account).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, AcoountMoneyActivity.class));

                popupWindow.dismiss();
            }

        });
        // 支付管理
        contentView.findViewById(R.id.tv_pay_manage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, PayManageActivity.class));

                popupWindow.dismiss();
            }

        });
        // 取消
        contentView.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }

        });
        //设置回复透明度
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setBackGround(1);
            }
        });
    }

    /**
     * 获取我的钱包详情
     */
    public void getAccountRecordEnityList() {
        // The request sends uid, token, keyword and page. The page comes from currPage, so callers
        // must set currPage and state before calling.
        String uid = Common.getUid(mContext);
        Map<String, String> map = new HashMap<String, String>();
        map.put("uid", uid);
        map.put("token", Common.getToken(mContext));
        map.put("keyword", mSearch);
        map.put("page", currPage + "");
        // Both the error and completion callbacks hide this dialog before doing anything else.
        showProgressDialog();
        getData(new CallBack<JSONObject>() {
            @Override
            public void onError(VolleyError error) {
                hideProgressDialog();
                onLoadFailed();

            }

            @Override
            public void onComplete(boolean ok, JSONObject data) {
                hideProgressDialog();
                if (!ok) {
                    onLoadFailed();
                    return;
                }
                // A refresh or normal load replaces the list, while STATE_MORE appends to it. For
                // example, with 20 records shown, loading page 2 adds its records after them.
                if (state != STATE_MORE) {
                    if (mList != null && mList.size() > 0) {
                        mList.clear();
                    }
                }
                // When pageInfo is present, the server's pageCount and page overwrite totalPage
                // and currPage. When it is absent, the earlier values stay.
                JSONObject pageInfo = data.getJSONObject("pageInfo");
                if (pageInfo != null) {
                    totalPage = pageInfo.getIntValue("pageCount");
                    currPage = pageInfo.getIntValue("page");
                }
                // The data field is parsed into a WallectEntiy, and its records are appended only
                // when non-empty. showData runs either way, so the balance still updates when
                // there are no records.
                wallectEntiy = JSONArray.parseObject(data.getString("data"), WallectEntiy.class);
                if (wallectEntiy != null) {
                    List<AccountRecordEnity> accountRecordEnityList = wallectEntiy.getRecord();
                    if (accountRecordEnityList != null && accountRecordEnityList.size() > 0) {
                        mList.addAll(accountRecordEnityList);
                    }
                }
                showData();
            }
        }, "https://www.api-host.example/index.php" + GlobalInterface.EXPENSES_RECORD, map);
    }

    /**
     * On a failed load-more, the page number goes back down to undo the increment in loadMoreData,
     * so the next pull asks for the same page again. For example, currPage 3 becomes 2.
     */
    private void onLoadFailed() {
        if (state == STATE_MORE) {
            currPage -= 1;
            mRefreshLaout.finishRefreshLoadMore();
        } else {
            mRefreshLaout.finishRefresh();
        }
    }

    /**
     * Updates the screen for the current state. Normal sets texts only when they are non-empty and
     * creates the adapter. Refresh sets both texts, notifies and scrolls to the top. More only
     * notifies and scrolls to the list's size.
     */
    private void showData() {
        switch (state) {
            case STATE_NORMAL:
                if (wallectEntiy != null && !TextUtils.isEmpty(wallectEntiy.getBalance())) {
                    tv_withdraw_money.setText(wallectEntiy.getBalance());
                }
                if (wallectEntiy != null && !TextUtils.isEmpty(wallectEntiy.getExpected_money())) {
                    tv_profit.setText("预计收益：" + wallectEntiy.getExpected_money());
                }

                myAccountRecordEnityListAdapter = new CommonAdapter<AccountRecordEnity>(mContext, R
                        .layout.item_wallect, mList) {
                    @Override
                    protected void convert(ViewHolder viewHolder, AccountRecordEnity item, int position) {
                        viewHolder.setText(R.id.tv_name, item.getDesc());
                        viewHolder.setText(R.id.tv_time, item.getCreatetime());
                        viewHolder.setText(R.id.tv_num, item.getPrice());
                        viewHolder.setText(R.id.tv_money, "当前余额:" + item.getCurr_balance());
                    }
                };
                // The adapter is given mList itself, which is why the later states only need
                // notifyDataSetChanged.
                mRecyclerView.setAdapter(myAccountRecordEnityListAdapter);

                mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
                mRecyclerView.setItemAnimator(new DefaultItemAnimator());
                mRefreshLaout.finishRefresh();
                break;
            case STATE_REFREH:
                if (wallectEntiy != null) {
                    tv_withdraw_money.setText(wallectEntiy.getBalance());
                    tv_profit.setText("预计收益：" + wallectEntiy.getExpected_money());
                }
                myAccountRecordEnityListAdapter.notifyDataSetChanged();
                mRecyclerView.scrollToPosition(0);
                mRefreshLaout.finishRefresh();
                break;
            case STATE_MORE:
                myAccountRecordEnityListAdapter.notifyDataSetChanged();
                mRecyclerView.scrollToPosition(mList.size());
                mRefreshLaout.finishRefreshLoadMore();
                break;
        }
    }


    /**
     * Moves to the next page and marks the load as STATE_MORE so its results are appended.
     */
    private void loadMoreData() {
        state = STATE_MORE;
        currPage += 1;
        getAccountRecordEnityList();
    }

    /**
     * Restarts from page 1. Before any adapter exists it uses STATE_NORMAL so showData builds one;
     * otherwise it uses STATE_REFREH.
     */
    private void refreshData() {
        currPage = 1;
        if (myAccountRecordEnityListAdapter == null) {
            state = STATE_NORMAL;
        } else {
            state = STATE_REFREH;
        }
        getAccountRecordEnityList();
    }

    /**
     * 初始化刷新
     */
    private void initRefreshLayout() {
        // Turns on pull-up loading, which is handled by onRefreshLoadMore below.
        mRefreshLaout.setLoadMore(true);
        mRefreshLaout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(final MaterialRefreshLayout materialRefreshLayout) {
                refreshData();

            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                super.onRefreshLoadMore(materialRefreshLayout);
                // Loads more only while pages remain. For example, with currPage 2 and totalPage 3
                // it requests page 3; with currPage 3 it shows the toast and ends the load-more
                // animation.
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
        // The keyboard is hidden for every click before the view id is checked.
        hideKeyboard();
        switch (v.getId()) {
            case R.id.leftlayout:
                finish();
                break;
            case R.id.rightlayout:
                // Shows the menu below the right button and calls setBackGround(0.6f). The popup's
                // dismiss listener calls setBackGround(1) again.
                popupWindow.showAsDropDown(findViewById(R.id.right_btn), 0, 0);
                setBackGround(0.6f);
                break;

            // 预计收益
            case R.id.ll_profit:
                startActivity(new Intent(mContext, EstimateProfitActivity.class));
                break;
            case R.id.tv_withdraw:
                startActivity(new Intent(mContext, WithdrawActivity.class));
                break;
            case R.id.tv_recharge:
                startActivity(new Intent(mContext, RechargeActivity.class));
                break;

        }
    }

    @Override
    public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        // Only the search action is handled: it stores the typed text as the keyword and reloads
        // from page 1.
        if (i == EditorInfo.IME_ACTION_SEARCH) {
            hideKeyboard();
            mSearch = textView.getText().toString();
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
     * 收到钱包更新事件后刷新
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(UpdateWallectEvent event) {
        // Events are delivered on the main thread, so refreshData can update views directly. Each
        // event reloads from page 1 with the current keyword.
        refreshData();
    }

    /**
     * Set before each request and read in the callbacks. It tells a first load (0), a refresh (1)
     * and an appended page (2) apart.
     */
    private int state;
    private static final int STATE_NORMAL = 0;
    private static final int STATE_REFREH = 1;
    private static final int STATE_MORE = 2;

    /**
     * Starts at 1, so pulling up before any response arrives gives currPage 1, which is not below
     * 1, and shows the no-more toast.
     */
    private int totalPage = 1;//服务器需要返回一个总页数的参数
    /**
     * Page to request. It is raised by loadMoreData, lowered again by onLoadFailed, and reset by
     * refreshData.
     */
    private int currPage = 1;
    private int pageSize = 20;
}
