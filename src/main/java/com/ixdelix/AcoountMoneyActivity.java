/*
 * Shows a paged list of account records with pull-to-refresh, load-more and keyword search. Every
 * load goes through getAccountRecordEnityList, and the state field decides how showData presents
 * the reply: building the adapter, replacing the rows, or appending them. Refreshes come from the
 * pull gesture, the keyboard search action, or an UpdateTeam event on the bus. The server's
 * pageInfo overwrites the page counters after each successful reply.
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
import com.ixdelix.entity.AccountRecordEnity;
import com.ixdelix.entity.WallectEntiy;
import com.ixdelix.event.UpdateTeam;
import com.ixdelix.global.Common;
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

public class AcoountMoneyActivity extends IndexActivity implements TextView.OnEditorActionListener{

    RecyclerView mRecyclerView;
    MaterialRefreshLayout mRefreshLaout;

    private List<AccountRecordEnity> mList=new ArrayList<>();
    private CommonAdapter<AccountRecordEnity> myAccountRecordEnityListAdapter;
    /**
     * Page counters are 1-based, and totalPage starts at 1 so load-more is refused until the
     * server reports more pages.
     */
    private int currPage = 1;
    private int totalPage = 1;
    private int pageSize = 20;
    private String mSearch;
    /**
     * NORMAL creates the adapter, REFREH reloads page 1 into the existing adapter, and MORE
     * appends the next page.
     */
    private static final int STATE_NORMAL=0;
    private static final int STATE_REFREH=1;
    private static final int STATE_MORE=2;
    private int state;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_money);
        // Registration here is paired with unregister in onDestroy, and together they keep
        // UpdateTeam events flowing only while this screen exists.
        EventBus.getDefault().register(this);

    }


    @Override
    public void setupViews() {
        setTitleLayout("账户明细");
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        mRefreshLaout = (MaterialRefreshLayout) findViewById(R.id.refresh_view);
        initRefreshLayout();

        state=STATE_NORMAL;
        currPage = 1;
        getAccountRecordEnityList();
    }


    /**
     * Sends uid, token, the search keyword (null until the first search) and the current page.
     */
    public void getAccountRecordEnityList(){
        String uid = Common.getUid(mContext);
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", uid);
        params.put("token", Common.getToken(mContext));
        params.put("keyword", mSearch);
        params.put("page", "" + currPage);
        showProgressDialog();
        getData(new CallBack<JSONObject>() {
                    @Override
                    public void onError(VolleyError error) {
                        hideProgressDialog();
                        onLoadFailed();
                    }
                    @Override
                    public void onComplete(boolean success, JSONObject json) {
                        hideProgressDialog();
                        if (!success) {
                            onLoadFailed();
                            return;
                        }

                        // Rows are cleared only after a successful reply, so a failed refresh
                        // leaves the old rows on screen.
                        if (state!=STATE_MORE && mList != null && mList.size() > 0) {
                            mList.clear();
                        }

                        // Example: pageInfo with page 2 and pageCount 3 sets currPage to 2 and
                        // totalPage to 3, so one more load-more is allowed.
                        JSONObject page = json.getJSONObject("pageInfo");
                        if (page != null) {
                            int pageCount = page.getIntValue("pageCount");
                            totalPage = pageCount;
                            int page2 = page.getIntValue("page");
                            currPage = page2;
                        }

                        WallectEntiy result = JSONArray.parseObject(json.getString("data"),
                                WallectEntiy.class);

                        if (result != null) {
                            List<AccountRecordEnity> userList = result.getRecord();
                            if (userList != null && userList.size() > 0) {
                                mList.addAll(userList);
                            }
                        }
                            // Runs even when no records came back, so the refresh spinner still
                            // stops.
                            showData();

                    }
                },
                "https://www.app.example/index.php" + GlobalInterface.EXPENSES_RECORD, params);
    }


    private void showData(){
        switch (state){
            case STATE_NORMAL:
                myAccountRecordEnityListAdapter = new CommonAdapter<AccountRecordEnity>(mContext, R.layout.item_wallect, mList) {

                    @Override
                    protected void convert(ViewHolder holder, AccountRecordEnity account, int position) {
                        holder.setText(R.id.tv_name,account.getDesc());
                        holder.setText(R.id.tv_time, account.getCreatetime());
                        holder.setText(R.id.tv_num,account.getPrice());
                        holder.setText(R.id.tv_money,"当前余额:"+account.getCurr_balance());

                    }
                };
                mRecyclerView.setAdapter(myAccountRecordEnityListAdapter);
                // The layout manager and animator are set only on the first load; later states
                // reuse them.
                mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
                mRecyclerView.setItemAnimator(new DefaultItemAnimator());
                mRefreshLaout.finishRefresh();
                break;
            case STATE_REFREH:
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
     * Undoes the page step made by loadMoreData, so a retry asks for the same page; for example,
     * after a failed load of page 3, currPage returns to 2.
     */
    private void onLoadFailed() {
        if (state == STATE_MORE) {
            currPage -= 1;
            mRefreshLaout.finishRefreshLoadMore();
        } else {
            mRefreshLaout.finishRefresh();
        }
    }

    private void loadMoreData() {
        state=STATE_MORE;
        currPage += 1;
        getAccountRecordEnityList();
    }

    private void refreshData() {
        state=STATE_REFREH;
        currPage = 1;
        // Falls back to NORMAL when no adapter exists yet, such as after a failed first load, so
        // showData builds one instead of notifying a null adapter.
        if (myAccountRecordEnityListAdapter == null) {
            state=STATE_NORMAL;
        }
        getAccountRecordEnityList();
    }
    private void initRefreshLayout(){
        mRefreshLaout.setLoadMore(true);
        mRefreshLaout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                refreshData();
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                super.onRefreshLoadMore(materialRefreshLayout);
                // Loads more only while pages remain; otherwise it shows a toast and stops the
                // load-more spinner at once.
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
        }
    }

    @Override
    public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        if (i == EditorInfo.IME_ACTION_SEARCH) {
            mSearch = textView.getText().toString();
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
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(UpdateTeam team) {
        refreshData();
    }
}
