/*
 * Shows a paged list of feedback rows fetched from the server and lets the user answer a row, or
 * the page as a whole, with an agree or reject reason. setupViews wires the refresh layout, loads
 * page one, then builds the title-bar popup and the reason dialog. Pull-to-refresh, load-more, a
 * search action and an UpdateTeam event all lead through refreshData or loadMoreData into
 * getGroupList. getGroupList rewrites the shared mList and hands off to showData, which acts
 * according to the state field the caller set. The popup, each row's two buttons and the dialog
 * share one EditText and change only its hint.
 */
package com.ixdelix;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.ixdelix.adapter.HobbyGroupListAdapter;
import com.ixdelix.entity.Group;
import com.ixdelix.event.UpdateTeam;
import com.ixdelix.global.Common;
import com.ixdelix.global.FeatureFunction;
import com.ixdelix.global.GlobalInterface;
import com.ixdelix.widget.dialog.CenterShopFeedbackDialog;
import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.lzy.ninegrid.ImageInfo;
import com.lzy.ninegrid.NineGridView;
import com.lzy.ninegrid.preview.NineGridViewClickAdapter;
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

//商家反馈

public class ShopFeedbackActivity extends IndexActivity implements TextView.OnEditorActionListener {

    /**
     * The adapter built in showData keeps this same list object, so getGroupList clears, trims and
     * appends in place; assigning a new list here would leave the adapter showing old rows.
     */
    private List<Group> mList = new ArrayList<>();
    private CommonAdapter<Group> myGroupListAdapter;
    private HobbyGroupListAdapter mNearlyGroupAdapter;
    /**
     * One-based page number: loadMoreData raises it before a request, onLoadFailed lowers it
     * again, and a successful response overwrites it with the server's value.
     */
    private int currPage = 1;
    /**
     * Starts at 1, so no load-more request is allowed before the first response; pageInfo replaces
     * it.
     */
    private int totalPage = 1;
    private int pageSize = 20;
    private String mSearch;
    /**
     * Set by the caller before each request and read after the response: STATE_NORMAL makes
     * showData build a new adapter, STATE_REFREH notifies and scrolls to the top, and STATE_MORE
     * notifies and scrolls to the end; onLoadFailed also uses it to pick which indicator to
     * finish.
     */
    private int state = STATE_NORMAL;
    private static final int STATE_NORMAL = 0;
    private static final int STATE_REFREH = 1;
    private static final int STATE_MORE = 2;

    RecyclerView mRecyclerView;
    MaterialRefreshLayout mRefreshLaout;
    private PopupWindow popupWindow;
    private View contentView;
    private CenterShopFeedbackDialog dialog;
    private EditText et_content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_money);
        // Pairs with unregister in onDestroy, so onMessageEvent receives events only while the
        // activity exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public void setupViews() {
        setTitleContent(R.drawable.black_back_icon, R.drawable.near_more, "反馈");
        mTitleLayout.setBackgroundColor(Color.parseColor("#ffffff"));
        mRecyclerView = findViewById(R.id.recyclerview);
        mRefreshLaout = findViewById(R.id.refresh_view);
        initRefreshLayout();
        // The first load must run in STATE_NORMAL with page 1, because only that branch of
        // showData creates myGroupListAdapter; the other branches call it directly.
        state = STATE_NORMAL;
        currPage = 1;
        getGroupList();
        initPopWindow();
        initDialog();
    }

    /* 初始化对话框 */
    private void initDialog() {
        // The builder exposes the dialog's own views; et_content keeps the input field so hints
        // can be swapped and the confirm handler can read the text.
        CenterShopFeedbackDialog.Builder builder = new CenterShopFeedbackDialog.Builder(this);
        dialog = builder.create();
        et_content = builder.getTv_time_two();
        builder.getTv_confirm().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm shows the typed text in a toast and closes the dialog; the text stays in
                // the field for the next opening.
                String content = et_content.getText().toString();
                new XZToast(mContext, content);
                dialog.dismiss();
            }
        });
    }

    /* 初始化popwindow */
    private void initPopWindow() {
        contentView = LayoutInflater.from(this).inflate(R.layout.pop_shop_feedback, null);
        // 设置宽度和是焦点
        popupWindow = new PopupWindow(contentView, FeatureFunction.dip2px(mContext, 135), ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        // With a background drawable set, outside touchable lets a tap outside the popup dismiss
        // it, and focusable lets the popup take key input such as back.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        /* 同意 */
        contentView.findViewById(R.id.tv_account).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_content.setHint("请输入同意理由");
                dialog.show();
                popupWindow.dismiss();
            }
        });
        /* 拒绝 */
        contentView.findViewById(R.id.tv_pay_manage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_content.setHint("请输入拒绝理由");
                dialog.show();
                popupWindow.dismiss();
            }
        });

        // Sends 1f to setBackGround, pairing with the 0.6f sent in onClick when the popup opened,
        // however the popup is closed.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() { //设置监听消失
            @Override
            public void onDismiss() {
                setBackGround(1f);
            }
        });
    }

    public void getGroupList() {
        // Each request carries the stored uid and token, the search keyword and the page as a
        // decimal string, for example "1" on the first load.
        String uid = Common.getUid(mContext);
        Map<String, String> map = new HashMap<>();
        map.put("uid", uid);
        map.put("token", Common.getToken(mContext));
        // mSearch holds the text of the last search action, or null before any search.
        map.put("keyword", mSearch);
        map.put("page", "" + currPage);
        // The progress dialog is hidden on both the error and completion paths before the list
        // changes.
        showProgressDialog();
        getData(new CallBack<JSONObject>() {
            @Override
            public void onError(VolleyError play) {
                hideProgressDialog();
                onLoadFailed();
            }

            @Override
            public void onComplete(boolean success, JSONObject response) {
                hideProgressDialog();
                // On a failed result, the list and state stay as they were, and a load-more page step is undone.
                if (!success) {
                    onLoadFailed();
                    return;
                }

                // The first load and refresh replace the list, while load more appends to it after
                // dropping the previous page's nine empty rows. The size check only skips clearing
                // an empty list.
                if (state != STATE_MORE && mList != null && mList.size() > 0)
                    mList.clear();
                else if (state == STATE_MORE && mList.size() >= 9)
                    mList.subList(mList.size() - 9, mList.size()).clear();
                // When pageInfo is absent, the earlier totalPage and currPage stay as they were.
                JSONObject pages = response.getJSONObject("pageInfo");

                if (pages != null) {
                    totalPage = pages.getIntValue("pageCount");
                    currPage = pages.getIntValue("page");
                }
                // A null or empty data array appends no rows, but the placeholder rows below are
                // still added.
                List<Group> volist = JSONArray.parseArray(response.getString("data"), Group.class);

                if (null != volist && volist.size() > 0) {
                    mList.addAll(volist);
                }
                // Nine empty Group rows follow the rows after every successful response. A page of
                // 20 rows yields 29 entries, and an empty page still adds 9.
                for (int i = 0; i < 9; i++) {
                    mList.add(new Group());
                }
                showData();
            }

        }, "https://www.shop.example/index.php" + GlobalInterface.USER_ADDRESS_LIST, map);
    }

    private void showData() {
        // Each row i gets i + 1 more ImageInfo entries, appended to what the row already holds.
        // For row 2 the inner loop runs j = -1, 0, 1; only j = 0 passes j % 2 == 0 (in Java -1 % 2
        // is -1), so the second of the three is marked as video.
        for (int i = 0; i < mList.size(); i++) {
            ArrayList<ImageInfo> imageInfo = mList.get(i).imageInfo;
            for (int j = -1; j < i; j++) {
                ImageInfo info = new ImageInfo();
                info.setThumbnailUrl("https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1570273424530&di=9a9b900a83f12ec65dc1c1f0c9e8c56c&imgtype=0&src=http%3A%2F%2Fpic13.nipic.com%2F20110409%2F7119492_114440620000_2.jpg");
                info.setBigImageUrl("https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1570273424530&di=9a9b900a83f12ec65dc1c1f0c9e8c56c&imgtype=0&src=http%3A%2F%2Fpic13.nipic.com%2F20110409%2F7119492_114440620000_2.jpg");
                if (j % 2 == 0)
                    info.setVideo(true);
                imageInfo.add(info);
            }
        }

        // The branch must match how the request started, because the refresh and more branches
        // call notifyDataSetChanged on the adapter that an earlier STATE_NORMAL pass created.
        switch (state) {
            case STATE_NORMAL:
                // Each row's grid shows that Group's imageInfo; rl_refund opens the shared dialog
                // with the reject hint and rl_pass opens it with the agree hint.
                myGroupListAdapter = new CommonAdapter<Group>(mContext, R.layout.item_shop_feedback, mList) {
                    @Override
                    protected void convert(ViewHolder holder, Group group, int position) {
                        NineGridView view = holder.getView(R.id.nineGridView);
                        view.setAdapter(new NineGridViewClickAdapter(mContext, group.imageInfo));
                        holder.setOnClickListener(R.id.rl_refund, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                et_content.setHint("请输入拒绝理由");
                                dialog.show();
                            }
                        });
                        holder.setOnClickListener(R.id.rl_pass, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                et_content.setHint("请输入同意理由");
                                dialog.show();
                            }
                        });
                    }
                };
                mRecyclerView.setAdapter(myGroupListAdapter);
                mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
                mRecyclerView.setItemAnimator(new DefaultItemAnimator());
                mRefreshLaout.finishRefresh();
                break;
            case STATE_REFREH:
                myGroupListAdapter.notifyDataSetChanged();
                mRecyclerView.scrollToPosition(0);
                mRefreshLaout.finishRefresh();
                break;
            case STATE_MORE:
                myGroupListAdapter.notifyDataSetChanged();
                mRecyclerView.scrollToPosition(mList.size());
                mRefreshLaout.finishRefreshLoadMore();
                break;
        }
    }

    private void loadMoreData() {
        state = STATE_MORE;
        // Raised before the request so getGroupList asks for the next page; onLoadFailed lowers it
        // again if the request fails.
        currPage = ++currPage;
        getGroupList();

    }

    private void refreshData() {
        state = STATE_REFREH;
        currPage = 1;
        // Without an adapter yet, the refresh falls back to STATE_NORMAL so showData builds one
        // instead of calling notifyDataSetChanged on null.
        if (myGroupListAdapter == null) {
            state = STATE_NORMAL;
        }
        getGroupList();
    }

    private void onLoadFailed() {
        // Only the load-more path changed currPage, so only that path is rolled back; each path
        // finishes its own indicator so the spinner stops.
        if (state == STATE_MORE) {
            currPage--;
            mRefreshLaout.finishRefreshLoadMore();
        } else {
            mRefreshLaout.finishRefresh();
        }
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
                // Load more is requested only while pages remain; with currPage 2 and totalPage 2
                // the user gets a toast and the indicator is finished at once.
                if (currPage < totalPage)
                    loadMoreData();
                else {
                    new XZToast(mContext, "没有更多数据啦");
                    mRefreshLaout.finishRefreshLoadMore();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The keyboard is hidden on every click before dispatch; leftlayout closes the activity
        // and rightlayout opens the popup below right_btn.
        hideKeyboard();
        switch (v.getId()) {
            case R.id.leftlayout:
                finish();
                break;
            case R.id.rightlayout:
                popupWindow.showAsDropDown(findViewById(R.id.right_btn), 0, 0);
                setBackGround(0.6f);
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            // The keyword is stored before refreshData so that getGroupList sends it, and it stays
            // for later refreshes and load-more calls until the next search. Returning true
            // consumes the search action; other actions go on to default handling.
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

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(UpdateTeam message) {
        // Delivered on the main thread, so refreshData can touch the views directly; it reloads
        // page one in refresh mode.
        refreshData();
    }
}
