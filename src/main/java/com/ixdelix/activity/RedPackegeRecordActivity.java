/*
 * Shows a user's red packet records for one chosen year and month, either those received (type
 * extra 0, the default) or those sent (type 1). The type picks the request endpoint, the summary
 * labels and the row layout. Each load posts uid, token, the period and a page number; the shared
 * state field tells the response handler whether to build the adapter, redraw from the top or
 * append a page. Pull-to-refresh, load-more, the year and month dialogs and an EventBus event all
 * funnel into getRedRecodList, with page bounds taken from the server's pageInfo.
 */
package com.ixdelix.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.ixdelix.IndexActivity;
import com.ixdelix.R;
import com.ixdelix.adapter.ListOnclickLister;
import com.ixdelix.entity.RedPacketItemEntity;
import com.ixdelix.entity.RedRecordEntiy;
import com.ixdelix.entity.SimpleEntiy;
import com.ixdelix.entity.User;
import com.ixdelix.event.UpdateFriednCircle;
import com.ixdelix.global.Common;
import com.ixdelix.global.GlobalInterface;
import com.ixdelix.util.GlideUtils;
import com.ixdelix.widget.dialog.CenterListRedPackageDialog;
import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.cynora.framework.api.CallBack;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RedPackegeRecordActivity extends IndexActivity {
    TextView tv_year;
    TextView tv_month;
    ImageView iv_head;
    TextView tv_red_name;
    TextView tv_total_money;
    TextView tv_hint_one;
    TextView tv_value_one;
    TextView tv_hint_two;
    TextView tv_value_two;
    RecyclerView mRecyclerView;
    MaterialRefreshLayout mRefreshLaout;

    private User mUser;
    private CommonAdapter<RedPacketItemEntity> mAdapter;
    private CenterListRedPackageDialog yeadDialog;
    private CenterListRedPackageDialog monthDialog;
    private List<RedPacketItemEntity> mList = new ArrayList<>();

    private String year;
    private String month;
    /**
     * Page to request next; overwritten by the page number the server reports back, and together
     * with totalPage it limits load-more.
     */
    private int currPage = 1;
    private int totalPage = 1;
    private int pageSize = 20;
    private static final int STATE_NORMAL = 0;
    private static final int STATE_REFREH = 1;
    private static final int STATE_MORE = 2;
    /**
     * Read by the response handler: NORMAL builds a new adapter, REFREH redraws and scrolls to the
     * top, MORE appends and scrolls to the end.
     */
    private int state = STATE_NORMAL;
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_red_package_record);
        // Registration is paired with the unregister in onDestroy so events stop reaching a
        // destroyed activity.
        EventBus.getDefault().register(this);

    }

    @Override
    public void setupViews() {
        // Only type 0 gets the right-hand text button, which onClick uses to open a second
        // instance of this screen with type 1.
        type = getIntent().getIntExtra("type", 0);
        if (type == 0) {
            setRightTextTitleContent(R.drawable.black_back_icon, "\u53d1\u51fa\u7684\u7ea2\u5305", "\u6536\u7ea2\u5305\u8bb0\u5f55");
            mRightTextBtn = (TextView) findViewById(R.id.right_text_btn);
            mRightTextBtn.setTextColor(Color.parseColor("#FF0000"));

        } else {
            setTitleLayout("\u6536\u7ea2\u5305\u8bb0\u5f55");
        }

        mUser = Common.getLoginResult(mContext);
        mTitleLayout.setBackgroundColor(Color.parseColor("#ffffff"));
        tv_year = (TextView) findViewById(R.id.tv_year);
        tv_month = (TextView) findViewById(R.id.tv_month);
        iv_head = (ImageView) findViewById(R.id.iv_head);
        tv_red_name = (TextView) findViewById(R.id.tv_red_name);
        tv_total_money = (TextView) findViewById(R.id.tv_total_money);
        tv_hint_one = (TextView) findViewById(R.id.tv_hint_one);
        tv_value_one = (TextView) findViewById(R.id.tv_value_one);
        tv_hint_two = (TextView) findViewById(R.id.tv_hint_two);
        tv_value_two = (TextView) findViewById(R.id.tv_value_two);
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        mRefreshLaout = (MaterialRefreshLayout) findViewById(R.id.refresh_view);
        findViewById(R.id.ll_year).setOnClickListener(this);
        findViewById(R.id.ll_month).setOnClickListener(this);
        initRefreshLayout();

        // Starting in NORMAL makes the first response create and attach the adapter instead of
        // redrawing one that does not exist yet.
        state = STATE_NORMAL;
        currPage = 1;

        if (mUser != null) {
            GlideUtils.load(mContext, mUser.head, iv_head);
            if (type == 0) {
                tv_red_name.setText(mUser.name + "\u6536\u5230\u7684\u7ea2\u5305");
            } else {
                tv_red_name.setText(mUser.name + "\u53d1\u51fa\u7684\u7ea2\u5305");

            }
        }

        // Calendar.MONTH is zero-based, so adding 1 gives 1 to 12, stored unpadded: May becomes
        // "5".
        Calendar calendar = Calendar.getInstance();
        year = "" + calendar.get(Calendar.YEAR);
        month = "" + (calendar.get(Calendar.MONTH) + 1);
        tv_year.setText(year);
        tv_month.setText(month);
        // initDialog parses year and month with Integer.valueOf, so both must be set before it
        // runs.
        initDialog();
        getRedRecodList();
    }

    /**
     * Builds both picker dialogs. The year list holds 11 entries, from the current year back ten
     * years, with the current year marked chosen; its click handler rewrites the shared month list
     * to suit the picked year.
     */
    private void initDialog() {
        final List<SimpleEntiy> yearList = new ArrayList<>();
        final List<SimpleEntiy> monthist = new ArrayList<>();
        int y = Integer.valueOf(year);
        int m = Integer.valueOf(month);
        for (int i = y; i >= y - 10; i--) {
            SimpleEntiy entiy = new SimpleEntiy();
            entiy.setName(i + "\u5e74");
            if (i == y) {
                entiy.setChoose(true);
            } else {
                entiy.setChoose(false);
            }
            yearList.add(entiy);
        }
        // The current year offers the months up to the current one, newest first: in May the list
        // is 5, 4, 3, 2, 1.
        for (int i = m; i > 0; i--) {
            SimpleEntiy entiy = new SimpleEntiy();
            entiy.setName(i + "\u6708");
            if (i == m) {
                entiy.setChoose(true);
            } else {
                entiy.setChoose(false);
            }
            monthist.add(entiy);

        }
        yeadDialog = new CenterListRedPackageDialog.Builder(this, yearList, new ListOnclickLister() {


            @Override
            public void onclick(View view, int position) {
                yeadDialog.dismiss();
                // The position indexes yearList; the suffix appended when the entry was built is
                // stripped so year holds only digits, e.g. "2016".
                year = yearList.get(position).getName().replace("\u5e74", "");
                tv_year.setText(year);
                // A past year offers all twelve months, the current year those up to now.
                monthist.clear();
                for (int i = year.equals("" + y) ? m : 12; i > 0; i--) {
                    SimpleEntiy entiy = new SimpleEntiy();
                    entiy.setName(i + "\u6708");
                    entiy.setChoose(month.equals("" + i));
                    monthist.add(entiy);
                }
                ((RecyclerView) monthDialog.findViewById(R.id.recyclerview)).getAdapter().notifyDataSetChanged();
                getRedRecodList();
            }
        }).create();
        monthDialog = new CenterListRedPackageDialog.Builder(this, monthist, new ListOnclickLister() {


            @Override
            public void onclick(View view, int position) {
                monthDialog.dismiss();
                // Strips the suffix added to the entry name, leaving the bare month number such as
                // "7".
                month = monthist.get(position).getName().replace("\u6708", "");
                tv_month.setText(month);
                getRedRecodList();
            }
        }).create();
    }

    /**
     * Requests one page of records for the selected period and hands the parsed result to
     * showData. The month goes out twice: zero-padded inside the "year" parameter and raw as
     * "month"; year 2018 with month 5 gives year=2018-05 and month=5.
     */
    public void getRedRecodList() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", Common.getUid(mContext));
        params.put("token", Common.getToken(mContext));
        // the "year" parameter carries year and zero-padded month, e.g. 2018-05
        if (month.length() == 1) {
            params.put("year", year + "-" + "0" + month);

        } else {
            params.put("year", year + "-" + month);

        }
        params.put("month", month + "");
        params.put("page", currPage + "");
        showProgressDialog();
        String doman = GlobalInterface.USERREDBOX;
        if (type == 0) {
            doman = GlobalInterface.USERREDBOX;
        } else {
            doman = GlobalInterface.OUTREDBOX;
        }
        // Both failure paths end in onLoadFailed, which stops the refresh spinner and, for a
        // failed load-more, rolls the page number back.
        getData(new CallBack<JSONObject>() {
            @Override
            public void onError(VolleyError error) {
                hideProgressDialog();
                onLoadFailed();
            }

            @Override
            public void onComplete(boolean success, JSONObject jsonObject) {
                hideProgressDialog();
                if (!success) {
                    onLoadFailed();
                    return;
                }
                // Refresh and first load replace the list, so it is emptied before the new page is
                // appended; load-more keeps earlier pages.
                if (state != STATE_MORE) {
                    if (mList != null && mList.size() > 0) {
                        mList.clear();
                    }
                }
                // pageInfo supplies pageCount and page; without it the previous totalPage and
                // currPage stay in force.
                JSONObject obj = jsonObject.getJSONObject("pageInfo");
                if (obj != null) {
                    totalPage = obj.getIntValue("pageCount");
                    currPage = obj.getIntValue("page");
                }
                RedRecordEntiy entiy = JSONArray.parseObject(jsonObject.getString("data"), RedRecordEntiy.class);
                showData(entiy);
            }
        }, "https://www.shop.example/index.php" + doman, params);

    }


    /**
     * Appends the parsed rows to mList, fills the summary block and then updates the list by
     * state. Missing figures fall back to "0" for counts and "0.00" for the total, so an empty or
     * absent record still clears the previous period's numbers.
     */
    private void showData(RedRecordEntiy redRecordEntiy) {
        if (redRecordEntiy != null) {
            mList.addAll(redRecordEntiy.getReds());
        }
        if (type == 0) {
            tv_hint_one.setText("\u6536\u5230\u7684\u7ea2\u5305");

        }else {
            tv_hint_one.setText("\u53d1\u51fa\u7684\u7ea2\u5305");
            tv_value_two.setVisibility(View.INVISIBLE);
            tv_hint_two.setVisibility(View.INVISIBLE);
            tv_value_one.setVisibility(View.INVISIBLE);
            tv_hint_one.setVisibility(View.INVISIBLE);
        }



        if (redRecordEntiy != null && !TextUtils.isEmpty(redRecordEntiy.getRed_count())) {
            tv_value_one.setText(redRecordEntiy.getRed_count());

        }else {
            tv_value_one.setText("0");
        }
        if (redRecordEntiy != null && !TextUtils.isEmpty(redRecordEntiy.getSum_money())) {
            tv_total_money.setText(redRecordEntiy.getSum_money());
        } else {
            tv_total_money.setText("0.00");
        }

        if (redRecordEntiy != null && !TextUtils.isEmpty(redRecordEntiy.getHight_count())) {
            tv_value_two.setText(redRecordEntiy.getHight_count());

        } else {
            tv_value_two.setText("0");
        }


        switch (state) {

            case STATE_NORMAL:
                if (type == 0) {
                    // The adapter wraps mList itself, so later appends only need
                    // notifyDataSetChanged. In received rows the head and name come from the
                    // record's user, the same for every row, while time and amount come from each
                    // item.
                    mAdapter = new CommonAdapter<RedPacketItemEntity>(mContext, R.layout.item_red_package, mList) {
                        @Override
                        protected void convert(ViewHolder holder, RedPacketItemEntity redPacketItemEntity, int position) {
                            ImageView iv_head = holder.getView(R.id.iv_head);
                            GlideUtils.loadHead(mContext, redRecordEntiy.getUser().head, iv_head);
                            holder.setText(R.id.tv_name, redRecordEntiy.getUser().name);
                            holder.setText(R.id.tv_time, redPacketItemEntity.createtime);
                            holder.setText(R.id.tv_money, redPacketItemEntity.sum_money );
                            holder.setVisible(R.id.tv_state, false);
                        }
                    };
                } else {
                    mAdapter = new CommonAdapter<RedPacketItemEntity>(mContext, R.layout.item_red_package_two, mList) {
                        @Override
                        protected void convert(ViewHolder holder, RedPacketItemEntity redPacketItemEntity, int position) {
                            // A red_type of "1" selects the first label; any other value selects
                            // the second. The count reads as out_count/sum_count, e.g. 3/10.
                            if (redPacketItemEntity.red_type.equals("1")) {
                                holder.setText(R.id.tv_name, "\u4efb\u52a1\u7ea2\u5305");
                            } else {
                                holder.setText(R.id.tv_name, "\u666e\u901a\u7ea2\u5305");
                            }

                            holder.setText(R.id.tv_money, redPacketItemEntity.sum_money);
                            holder.setText(R.id.tv_time, redPacketItemEntity.createtime);
                            holder.setText(R.id.tv_num, redPacketItemEntity.out_count + "/" + redPacketItemEntity.sum_count + "\u4e2a");
                        }
                    };
                }


                mAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {

                    }

                    @Override
                    public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {

                        return false;
                    }
                });
                mRecyclerView.setAdapter(mAdapter);
                mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
                mRecyclerView.setItemAnimator(new DefaultItemAnimator());
                mRefreshLaout.finishRefresh();
                break;
            case STATE_REFREH:
                mAdapter.notifyDataSetChanged();
                mRecyclerView.scrollToPosition(0);
                mRefreshLaout.finishRefresh();

                break;
            case STATE_MORE:
                mAdapter.notifyDataSetChanged();
                // Scrolls to the last row so the page just appended comes into view.
                mRecyclerView.scrollToPosition(mList.size() - 1);
                mRefreshLaout.finishRefreshLoadMore();
                break;

        }


    }

    /**
     * Undoes the increment made by loadMoreData: if loading page 3 fails, currPage returns to 2 so
     * the next load-more asks for page 3 again.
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
     * Moves to the following page, e.g. from 2 to 3, and fetches it in MORE state so the rows are
     * appended.
     */
    private void loadMoreData() {
        state = STATE_MORE;
        currPage = ++currPage;
        getRedRecodList();
    }

    /**
     * Reloads from page 1. If no adapter has been built yet, NORMAL is used instead so showData
     * creates one rather than calling notify on null.
     */
    private void refreshData() {
        state = STATE_REFREH;
        currPage = 1;
        if (mAdapter == null) {
            state = STATE_NORMAL;
        }

        getRedRecodList();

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
                // Asks the server only while pages remain: at page 2 of 2 the spinner is closed at
                // once without a request.
                if (currPage < totalPage) {
                    loadMoreData();
                } else {
                    mRefreshLaout.finishRefreshLoadMore();
                }
            }

        });
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        hideKeyboard();
        switch (view.getId()) {
            // The dialogs are created in initDialog from setupViews, so these clicks rely on
            // setupViews having run.
            case R.id.ll_year:
                yeadDialog.show();
                break;
            case R.id.ll_month:
                monthDialog.show();
                break;
            case R.id.leftlayout:
                finish();
                break;
            case R.id.rightlayout:
                // Only the received view opens the sent view; from the sent view this click does
                // nothing.
                if (type == 0) {
                    startActivity(new Intent(mContext, RedPackegeRecordActivity.class).putExtra("type", 1));
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);

    }

    /**
     * Runs on the main thread because the reload touches views; any UpdateFriednCircle event
     * reloads page 1.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(UpdateFriednCircle event) {
        refreshData();
    }

}
