/*
 * Shows a paged list of comment rows loaded from a server, with pull-to-refresh, load-more, and a
 * bottom menu on each row that can open a reply dialog. setupViews wires the refresh layout and
 * dialogs, then getGroupList posts uid, token, keyword and page. Its callback rebuilds mList, and
 * showData either creates the adapter or notifies it, depending on state. state, currPage and
 * totalPage are shared by every load path: refreshData and loadMoreData set them before calling
 * getGroupList, and onLoadFailed undoes a failed page step. UpdateTeam events from EventBus
 * trigger a refresh between registration in onCreate and unregistration in onDestroy.
 */
package com.ixdelix;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.ixdelix.adapter.HobbyGroupListAdapter;
import com.ixdelix.entity.Group;
import com.ixdelix.event.UpdateTeam;
import com.ixdelix.global.Common;
import com.ixdelix.global.GlobalInterface;
import com.ixdelix.widget.dialog.BottomDialog;
import com.ixdelix.widget.dialog.CenterShopFeedbackDialog;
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

public class ShopCommentDetailActivity extends IndexActivity implements  TextView.OnEditorActionListener {
    private static final int STATE_NORMAL = 0;//列表正常浏览
    private static final int STATE_REFREH = 1;//列表刷新
    private static final int STATE_MORE = 2;//列表加载更多
    RecyclerView mRecyclerView;
    MaterialRefreshLayout mRefreshLaout;
    private HobbyGroupListAdapter mNearlyGroupAdapter;

    private List<Group> mList = new ArrayList<>();

    private CommonAdapter<Group> myGroupListAdapter;

    private int currPage = 1;//当前页码
    /**
     * Starts at 1, so load-more is refused until a successful response's pageInfo reports a larger
     * pageCount.
     */
    private int totalPage = 1;//总页数
    private int pageSize = 20;//每页加载数量
    /**
     * Tells showData what to do with a result: NORMAL builds a new adapter, REFREH notifies and
     * jumps to the top, and MORE notifies and ends the load-more animation.
     */
    private int state = STATE_NORMAL;
    private String mSearch;

    private EditText et_content;

    /**
     * Reply dialog, opened from the first option of the bottom menu.
     */
    private CenterShopFeedbackDialog dialog;
    /**
     * Bottom menu shown when any row is clicked.
     */
    private BottomDialog bottomDialog1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_account_money);

        // Registration is needed for onMessageEvent to receive UpdateTeam, and is paired with
        // unregister in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public void setupViews() {
        //标题
        setTitleLayout("评论列表");

        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        mRefreshLaout = (MaterialRefreshLayout) findViewById(R.id.refresh_view);
        initRefreshLayout();

        // Resetting to NORMAL and page 1 makes the first result go through the branch of showData
        // that creates the adapter.
        state = STATE_NORMAL;
        currPage = 1;
        // The dialogs are built before the first load, so both exist by the time rows are shown
        // and clickable.
        initDialog();
        getGroupList();
    }

    /**
     * 初始化dialog
     */
    private void initDialog(){
        CenterShopFeedbackDialog.Builder builder = new CenterShopFeedbackDialog.Builder(this);
        dialog = builder.create();

        // The builder's text field doubles as the reply input, and the confirm handler below reads
        // it.
        et_content = builder.getTv_time_two();
        et_content.setHint("请输入回复内容");
        builder.getTv_confirm().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The typed text is passed to XZToast and the dialog is closed; the content is not
                // used for anything else here.
                String content = et_content.getText().toString();
                XZToast toast = new XZToast(mContext,content);
                dialog.dismiss();
            }
        });


        View customView1 = LayoutInflater.from(mContext).inflate(R.layout.dialog_comment_detail, null);
        bottomDialog1 = new BottomDialog.Builder(this).setLayout(customView1).create();
        //设置点击事件
        customView1.findViewById(R.id.tv_one).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the reply dialog, then closes the menu; the menu's dismiss listener
                // restores the background level.
                dialog.show();
                bottomDialog1.dismiss();
            }
        });
        customView1.findViewById(R.id.tv_two).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The second and third options only close the menu.
                bottomDialog1.dismiss();
            }
        });
        customView1.findViewById(R.id.tv_three).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomDialog1.dismiss();
            }
        });
        //设置监听-----在弹出窗前隐藏框后背景变
        bottomDialog1.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                //背景变亮
                setBackGround(1.0f);

            }
        });
    }

    public void getGroupList() {
        String uid = Common.getUid(mContext);

        // page is the 1-based currPage, already moved by refreshData or loadMoreData before this
        // call.
        Map<String, String> map = new HashMap();
        map.put("uid", uid);
        map.put("token", Common.getToken(mContext));
        map.put("keyword", mSearch);
        map.put("page", "" + currPage);

        // The progress dialog is hidden again in both onError and onComplete.
        showProgressDialog();

        getData(new CallBack<JSONObject>() {

            @Override
            public void onError(VolleyError error) {
                hideProgressDialog();
                onLoadFailed();
            }


            @Override
            public void onComplete(boolean success, JSONObject body) {
                hideProgressDialog();
                // On failure the list is left untouched; onLoadFailed undoes a load-more's page step.
                if (!success) {
                    onLoadFailed();
                    return;
                }

                // Every successful load adds nine empty Group rows at the end, so load-more strips
                // exactly those nine before adding the new page, while the first load and
                // refreshes clear everything. Example with 20 items per page: 20 + 9 = 29 rows; on
                // load-more, 29 - 9 = 20, then + 20 + 9 = 49 rows.
                if (state != STATE_MORE && mList != null && mList.size() > 0) {
                    mList.clear();
                } else if (state == STATE_MORE && mList.size() >= 9) {
                    mList.subList(mList.size() - 9, mList.size()).clear();
                }

                // The server's page numbers replace the local ones. Without pageInfo, both keep
                // their values, so currPage keeps the step made by loadMoreData.
                JSONObject pageInfo = body.getJSONObject("pageInfo");
                if (pageInfo != null) {
                    totalPage = pageInfo.getIntValue("pageCount");
                    currPage = pageInfo.getIntValue("page");
                }

                // If the data is empty or unparseable to a list, only the nine padding rows are
                // added below.
                List<Group> groups = JSONArray.parseArray(body.getString("data"), Group.class);
                if (groups != null && groups.size() > 0) {
                    mList.addAll(groups);
                }

                // These rows are added even when the page had no data, and the load-more branch
                // above relies on there being exactly nine.
                for (int i = 0; i < 9; i++) {
                    mList.add(new Group());
                }

                showData();
            }

        }, "https://www.shop-api.example/index.php" + GlobalInterface.USER_ADDRESS_LIST, map);
    }

    /**
     * Only NORMAL creates the adapter and layout manager. REFREH and MORE call
     * notifyDataSetChanged on the existing myGroupListAdapter, which refreshData ensures by
     * falling back to NORMAL when it is null.
     */
    private void showData() {
        switch (state) {
            case STATE_NORMAL:
                myGroupListAdapter = new CommonAdapter<Group>(mContext, R.layout.item_shop_comment_detail, mList) {

                    @Override
                    protected void convert(ViewHolder viewHolder, final Group item, final int position) {
                        // Rows 0 to 2 get dark text with tv_comment hidden, and rows from 3 on get
                        // grey text with tv_comment shown. For example, position 2 uses #ff333333
                        // and position 3 uses #ff999999. Both branches set every property because
                        // recycled holders keep the values from their previous row.
                        if(position>2){
                            viewHolder.setTextColor(R.id.tv_name, Color.parseColor("#ff999999"));
                            viewHolder.setTextColor(R.id.tv_parise_count, Color.parseColor("#ff999999"));
                            viewHolder.setTextColor(R.id.tv_content, Color.parseColor("#ff999999"));
                            viewHolder.setTextColor(R.id.tv_time, Color.parseColor("#ff999999"));
                            viewHolder.setTextColor(R.id.tv_reply_count, Color.parseColor("#ff999999"));
                            viewHolder.setVisible(R.id.tv_comment,true);
                        }else{
                            viewHolder.setTextColor(R.id.tv_name, Color.parseColor("#ff333333"));
                            viewHolder.setTextColor(R.id.tv_parise_count, Color.parseColor("#ff333333"));
                            viewHolder.setTextColor(R.id.tv_content, Color.parseColor("#ff333333"));
                            viewHolder.setTextColor(R.id.tv_time, Color.parseColor("#ff333333"));
                            viewHolder.setTextColor(R.id.tv_reply_count, Color.parseColor("#ff333333"));
                            viewHolder.setVisible(R.id.tv_comment,false);
                        }
                    }
                };

                myGroupListAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {

                        // Every row opens the same bottom menu; the clicked position is not used.
                        bottomDialog1.show();

                    }

                    @Override
                    public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                        // Returning false leaves long clicks unconsumed.
                        return false;
                    }
                });

                mRecyclerView.setAdapter(myGroupListAdapter);
                mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
                mRecyclerView.setItemAnimator(new DefaultItemAnimator());
                // Ends the refresh animation in case this first build came from a pull-to-refresh
                // before any adapter existed.
                mRefreshLaout.finishRefresh();

                break;
            case STATE_REFREH:
                myGroupListAdapter.notifyDataSetChanged();
                mRecyclerView.scrollToPosition(0);
                mRefreshLaout.finishRefresh();
                break;
            case STATE_MORE:
                myGroupListAdapter.notifyDataSetChanged();
                // After the new page is merged, scrolls toward the end of the list, where the
                // padding rows sit.
                mRecyclerView.scrollToPosition(mList.size());
                mRefreshLaout.finishRefreshLoadMore();
                break;
        }
    }

    /**
     * A failed load-more steps currPage back, so the next attempt asks for the same page again.
     * Both the refresh and load-more animations are ended whatever the state.
     */
    private void onLoadFailed() {
        if (state == STATE_MORE) {
            currPage--;
        }
        mRefreshLaout.finishRefresh();
        mRefreshLaout.finishRefreshLoadMore();
    }

    private void loadMoreData() {
        state = STATE_MORE;
        currPage++;
        getGroupList();
    }

    /**
     * If no adapter exists yet, state becomes NORMAL so showData builds one instead of notifying a
     * null adapter.
     */
    private void refreshData() {
        state = STATE_REFREH;
        currPage = 1;
        if (myGroupListAdapter == null) {
            state = STATE_NORMAL;
        }
        getGroupList();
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

                // With totalPage 3, currPage 2 loads page 3, while currPage 3 shows the
                // end-of-data toast and stops the load-more animation.
                if (currPage < totalPage) {
                    loadMoreData();
                } else {
                    XZToast toast = new XZToast(mContext, "没有更多数据啦");
                    mRefreshLaout.finishRefreshLoadMore();
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);

        // The keyboard is hidden on every click before the switch; only leftlayout is handled
        // here, and it closes the activity.
        hideKeyboard();
        switch (v.getId()) {
            case R.id.leftlayout:
                finish();
                break;

        }

    }


    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The search action reloads from page 1 and consumes the event; other actions return
        // false, so the editor handles them.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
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
    public void onMessageEvent(UpdateTeam event) {
        refreshData();
    }

}
