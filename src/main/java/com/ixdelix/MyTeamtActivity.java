/*
 * Shows the signed-in user's team as a summary of team totals from myTeam and a paged, searchable
 * list of invited users from userInviteList in a RecyclerView. Both requests send the stored uid
 * and token. The list request also sends the current search keyword and page. The shared state
 * field decides how showData handles a response: NORMAL builds the adapter, REFREH redraws from
 * the top and MORE appends a page. Pull-to-refresh, the keyboard search key, the clear button and
 * an UpdateTeam event all go through refreshData, and pulling up goes through loadMoreData.
 */
package com.ixdelix;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.ixdelix.adapter.HobbyGroupListAdapter;
import com.ixdelix.entity.MyTeamEntiy;
import com.ixdelix.entity.User;
import com.ixdelix.event.UpdateTeam;
import com.ixdelix.global.Common;
import com.ixdelix.global.FeatureFunction;
import com.ixdelix.global.GlobalInterface;
import com.ixdelix.sortlist.ClearEditText;
import com.ixdelix.util.GlideUtils;
import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.cynora.framework.api.CallBack;
import com.cynora.framework.view.XZToast;
import com.cynora.thinkchatsdk.TCChatManager;
import com.cynora.thinkchatsdk.entity.TCSession;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyTeamtActivity extends IndexActivity implements TextView.OnEditorActionListener {
    private HobbyGroupListAdapter mNearlyGroupAdapter;
    /**
     * Backing list handed to the adapter built in showData; responses clear it for a first page or
     * refresh and append to it for later pages, after which the adapter is notified rather than
     * rebuilt.
     */
    private List<User> mList = new ArrayList<>();

    private ClearEditText mEditText;
    /**
     * Latest text of the search field, kept in step by the TextWatcher and sent as keyword; it
     * stays null until the field is first edited.
     */
    private String mSearch;

    /**
     * Page last reported by the server, or the page being requested during a load-more; totalPage
     * holds the server's pageCount and decides whether pulling up makes another request.
     */
    private int currPage = 1;
    private int totalPage = 1;
    private int pageSize = 20;

    private static final int STATE_NORMAL = 0;
    private static final int STATE_REFREH = 1;
    private static final int STATE_MORE = 2;
    /**
     * Set before each list request and read by showData and onLoadFailed; nothing resets it after
     * a response, so it keeps the last mode used.
     */
    private int state = 0;//列表显示状态

    private TextView tv_sum_money;
    private TextView tv_direct_count;
    private TextView tv_member_count;
    private TextView tv_team;
    private TextView tv_square_money;
    private TextView tv_ad_money;
    private TextView tv_distribute_money;
    private MyTeamEntiy myTeamEntiy;
    RecyclerView mRecyclerView;
    MaterialRefreshLayout mRefreshLaout;
    private CommonAdapter<User> myGroupListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_team);
        // Registration is needed for onMessageEvent to receive UpdateTeam; onDestroy undoes it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void setupViews() {
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        mRefreshLaout = (MaterialRefreshLayout) findViewById(R.id.refresh_view);
        tv_sum_money = (TextView) findViewById(R.id.tv_sum_money);
        tv_direct_count = (TextView) findViewById(R.id.tv_direct_count);
        tv_member_count = (TextView) findViewById(R.id.tv_member_count);
        tv_team = (TextView) findViewById(R.id.tv_team);
        tv_square_money = (TextView) findViewById(R.id.tv_square_money);
        tv_ad_money = (TextView) findViewById(R.id.tv_ad_money);
        tv_distribute_money = (TextView) findViewById(R.id.tv_distribute_money);
        //返回
        findViewById(R.id.leftlayout).setOnClickListener(this);
        mEditText = (ClearEditText) findViewById(R.id.search_et);
        // Typing only updates the stored keyword; no request is made until the search key or the
        // clear button is used.
        mEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String search = s.toString();
                mSearch = search;
            }

            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        // A single-line text input with the search IME action makes the keyboard show a search
        // key, which onEditorAction handles.
        mEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        mEditText.setSingleLine(true);
        mEditText.setInputType(InputType.TYPE_CLASS_TEXT);
        mEditText.setOnEditorActionListener(this);
        mEditText.setOnClearClickLister(mOnClearClick);

        initRefreshLayout();
        state = STATE_NORMAL;
        currPage = 1;
        // Both requests start together and each callback hides the dialog, so it closes when the
        // first of them finishes, whether it succeeded or failed.
        showProgressDialog();
        userInviteList();
        myTeam();
    }

    //我的团队
    public void myTeam() {
        String uid = Common.getUid(mContext);
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", uid);
        params.put("token", Common.getToken(mContext));
        CallBack<JSONObject> callback = new CallBack<JSONObject>() {
            @Override
            public void onComplete(boolean success, JSONObject reJb) {
                hideProgressDialog();
                if (!success) {
                    return;

                }
                // The summary sits under the response's data key; when parsing yields null the
                // summary views keep their current text.
                myTeamEntiy = JSONObject.parseObject(reJb.getString(
                        "data"), MyTeamEntiy.class);
                if (myTeamEntiy != null) {
                    setValue();
                }
            }

            @Override
            public void onError(VolleyError error) {
                hideProgressDialog();
            }

        };
        String url = "https://www.shop-app.example/index.php" + GlobalInterface.MYTEAM;
        getData(callback, url, params);
    }

    private void setValue() {
        if (myTeamEntiy != null) {
            // Each value is written only when non-empty, so a blank field in a later response
            // leaves the previous text in place; the counts get a 人 suffix.
            if (!TextUtils.isEmpty(myTeamEntiy.getSum_money())) {
                tv_sum_money.setText(myTeamEntiy.getSum_money());
            }
            if (!TextUtils.isEmpty(myTeamEntiy.getDirect_count())) {
                tv_direct_count.setText(myTeamEntiy.getDirect_count() + "人");
            }
            if (!TextUtils.isEmpty(myTeamEntiy.getMember_count())) {
                tv_member_count.setText(myTeamEntiy.getMember_count() + "人");
            }
            if (!TextUtils.isEmpty(myTeamEntiy.getSquare_count())) {
                tv_team.setText(myTeamEntiy.getSquare_count() + "人");
            }
            if (!TextUtils.isEmpty(myTeamEntiy.getSquare_money())) {
                tv_square_money.setText(myTeamEntiy.getSquare_money());
            }
        }
    }

    public void userInviteList() {
        String uid = Common.getUid(mContext);
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", uid);
        params.put("token", Common.getToken(mContext));
        // page is currPage, which loadMoreData has already advanced or refreshData has reset to 1.
        params.put("keyword", mSearch);
        params.put("page", currPage + "");
        CallBack<JSONObject> callback = new CallBack<JSONObject>() {
            @Override
            public void onComplete(boolean success, JSONObject reJb) {
                hideProgressDialog();
                if (!success) {
                    onLoadFailed();
                    return;

                }
                // Only a load-more keeps the old rows; a first load or a refresh replaces them.
                if (state != STATE_MORE && mList != null && mList.size() > 0) {
                    mList.clear();
                }
                // Server paging overwrites both counters, so currPage follows the page the server
                // says it returned, not the one requested.
                JSONObject page = reJb.getJSONObject("pageInfo");
                if (page != null) {
                    totalPage = page.getIntValue("pageCount");
                    currPage = page.getIntValue("page");
                }
                List<User> data = JSONArray.parseArray(reJb.getString(
                        "data"), User.class);
                // An empty data array still reaches showData, so a search that matches nothing
                // ends with an empty list.
                if (data != null && data.size() > 0) {
                    mList.addAll(data);
                }
                showData();
            }

            @Override
            public void onError(VolleyError error) {
                hideProgressDialog();
                onLoadFailed();
            }

        };
        String url = "https://www.shop-app.example/index.php" + GlobalInterface.USERINVITELIST;
        getData(callback, url, params);
    }

    private void showData() {
        switch (state) {
            case STATE_NORMAL:
                // NORMAL creates a new adapter over mList and configures the RecyclerView;
                // refreshData also takes this path while no adapter exists yet.
                myGroupListAdapter = new CommonAdapter<User>(mContext, R.layout.item_my_team, mList) {
                    @Override
                    protected void convert(ViewHolder holder, final User item, int position) {
                        holder.setText(R.id.tv_name, item.name);
                        ImageView iv_my_help_display_head = holder.getView(R.id.iv_head);
                        GlideUtils.loadHeadRadius(mContext, item.head, iv_my_help_display_head, 4);
                        // The verified badge shows only when is_real is exactly 1.
                        if (item.is_real == 1) {
                            holder.setVisible(R.id.tv_user_real, true);
                        } else {
                            holder.setVisible(R.id.tv_user_real, false);
                        }
                        holder.setText(R.id.tv_one_count, item.direct_count+"人");
                        holder.setText(R.id.tv_two_count, item.sum_count+"人");
                        // The phone number is shown in the masked form returned by
                        // FeatureFunction.getStarMobile.
                        holder.setText(R.id.tv_phone, FeatureFunction.getStarMobile(item.phone));
                        holder.setText(R.id.tv_time, "注册时间" + item.createtime);
                        holder.setOnClickListener(R.id.iv_chat, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Opens the one-to-one chat with this member.
                                Intent intent = new Intent();
                                intent.setClass(mContext, ChatUserActivity.class);
                                // 100 is the single-user chat type
                                TCSession session = TCChatManager.getInstance().getSessionByID(item.uid,
                                        100);
                                // No stored session for this member: one of the same chat type is
                                // built from the list item so the chat screen still receives a
                                // session.
                                if (session == null) {
                                    session = new TCSession();
                                    session.setChatType(100);
                                    session.setSessionName(item.name);
                                    session.setSessionHead(item.head);
                                    session.setFromId(item.uid);
                                    session.setExtendMap(new HashMap<String, String>());
                                }
                                intent.putExtra("session", session);
                                startActivity(intent);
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
                // REFREH keeps the existing adapter, redraws it from the refilled mList and jumps
                // back to the first row.
                myGroupListAdapter.notifyDataSetChanged();
                mRecyclerView.scrollToPosition(0);
                mRefreshLaout.finishRefresh();
                break;
            case STATE_MORE:
                myGroupListAdapter.notifyDataSetChanged();
                // After appending, it scrolls to the end; with 40 rows the target is position 40,
                // one past the last index.
                mRecyclerView.scrollToPosition(mList.size());
                mRefreshLaout.finishRefreshLoadMore();
                break;
            default:
                break;
        }
    }


    /**
     * Undoes the page advance made by loadMoreData so the next pull-up asks for the same page
     * again; if page 3 fails, currPage goes back to 2. It then stops whichever indicator is
     * showing.
     */
    private void onLoadFailed() {
        if (state == STATE_MORE) {
            currPage--;
            mRefreshLaout.finishRefreshLoadMore();
        } else {
            mRefreshLaout.finishRefresh();
        }
    }

    private void loadMoreData() {
        state = STATE_MORE;
        currPage++;
        userInviteList();
    }

    /**
     * REFREH needs an existing adapter to notify; if none was ever built, for example because the
     * first load failed, it falls back to NORMAL so that showData creates one. The summary is
     * reloaded as well.
     */
    private void refreshData() {
        state = STATE_REFREH;
        currPage = 1;
        if (myGroupListAdapter == null) {
            state = STATE_NORMAL;
        }
        myTeam();
        userInviteList();
    }

    private void initRefreshLayout() {
        mRefreshLaout.setLoadMore(true);
        // Pull-down maps to refreshData and pull-up to loadMoreData.
        mRefreshLaout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                refreshData();
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                super.onRefreshLoadMore(materialRefreshLayout);
                // Another page is requested only while pages remain: at currPage 2 of 3, page 3
                // loads; at 3 of 3, a no-more-data toast shows and the indicator closes without a
                // request.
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
        // Any click hides the keyboard; only the back layout closes the screen.
        super.onClick(v);
        hideKeyboard();
        if (v.getId() == R.id.leftlayout) {
            finish();
        }
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        // Only the search key is consumed, and it restarts the list at page 1 with the current
        // keyword; other actions return false so default handling continues.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            hideKeyboard();
            refreshData();
            return true;
        }
        return false;
    }

    ClearEditText.OnClearClick mOnClearClick = new ClearEditText.OnClearClick() {

        @Override
        public void onClearListener() {
            // Clearing resets the keyword to empty and reloads both the list and the summary.
            mEditText.setText("");
            mSearch = "";
            refreshData();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread because refreshData ends in view updates; any posted UpdateTeam
     * reloads both the summary and the list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(UpdateTeam info) {
        refreshData();
    }
}
