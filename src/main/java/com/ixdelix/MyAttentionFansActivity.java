/*
 * Shows the signed-in user's follow list or fan list, picked by the "type" intent extra, in a
 * paged RecyclerView with pull-to-refresh, load-more and a keyword search box. setupViews wires
 * the views and makes the first request. Every load goes through getFollowList, and the shared
 * state field decides whether showData builds a new adapter, appends a page or redraws after a
 * refresh. Search edits, the clear button, the keyboard search key, pull-down and an UpdateTeam
 * event all funnel into refreshData. The follow button on a fan row calls follow and marks that
 * row as followed in place.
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
import com.ixdelix.entity.User;
import com.ixdelix.event.UpdateTeam;
import com.ixdelix.global.Common;
import com.ixdelix.global.GlobalInterface;
import com.ixdelix.sortlist.ClearEditText;
import com.ixdelix.util.GlideUtils;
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

/**
 * 我的关注，我的粉丝
 */
public class MyAttentionFansActivity extends IndexActivity implements TextView.OnEditorActionListener {

    RecyclerView mRecyclerView;
    MaterialRefreshLayout mRefreshLaout;

    /**
     * Backing list shared by the adapter and every request; first loads and refreshes clear it,
     * while load-more appends to it.
     */
    private List<User> mList = new ArrayList<>();

    /**
     * Paging cursor: loadMoreData increments it, refreshData resets it to 1, a failed load-more
     * steps it back, and each successful response overwrites it with the server's page.
     */
    private int currPage = 1;
    /**
     * Page count from the last response; load-more runs only while currPage is below it.
     */
    private int totalPage = 1;
    private int pageSize = 20;

    //0 正常
    private static final int STATE_NORMAL = 0;
    //1 下拉刷新
    private static final int STATE_REFREH = 1;
    //2 上拉加载
    private static final int STATE_MORE = 2;
    // 数据加载状态，0：正常，1：下拉刷新，2：上拉加载
    private int state = STATE_NORMAL;

    /**
     * Read from the intent in setupViews, defaulting to 1 when the extra is missing.
     */
    private int type;// 1:我的关注，2：是我的粉丝
    private CommonAdapter<User> myGroupListAdapter;
    private HobbyGroupListAdapter mNearlyGroupAdapter;

    /**
     * getFollowList shows a progress dialog only while this is true and then sets it back to true,
     * so clearing it skips the dialog for just the next request.
     */
    boolean isShowDialog = true;

    /**
     * Sent as the keyword parameter; null until the user types or clears the search box.
     */
    private String mSearch;
    private ClearEditText mEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_list);
        // Registration makes onMessageEvent receive UpdateTeam events; onDestroy undoes it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void setupViews() {
        // The server gets type-1, so 1 sends "0" and 2 sends "1".
        type = getIntent().getIntExtra("type", 1);
        if(type == 1){
            setTitleLayout("我的关注");

        }else{
            setTitleLayout("我的粉丝");

        }
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        mRefreshLaout = (MaterialRefreshLayout) findViewById(R.id.refresh_view);


        mEditText = (ClearEditText) findViewById(R.id.goods_search_edt);
        mEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every keystroke starts a new page-1 request without a progress dialog, so typing
                // "ab" sends two requests, for "a" and then "ab".
                String search = s.toString();
                isShowDialog = false;
                mSearch = search;
                refreshData();

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {


            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);// 设置软键盘的搜索按钮可点击
        mEditText.setSingleLine(true);
        mEditText.setInputType(InputType.TYPE_CLASS_TEXT);
        mEditText.setOnEditorActionListener(this);
        // The clear button empties the box and reloads the unfiltered list through mOnClearClick.
        mEditText.setOnClearClickLister(mOnClearClick);

        initRefreshLayout();


        // The first load uses STATE_NORMAL so showData builds the adapter and attaches it to the
        // RecyclerView.
        state = STATE_NORMAL;
        currPage = 1;
        getFollowList();


    }


   /**
    * Requests one page for currPage and the current keyword, then hands the result to showData or
    * onLoadFailed. Callers set state and currPage beforehand, because the callback reads state to
    * decide whether to clear mList and how to display it.
    */
   public void getFollowList(){
       String uid = Common.getUid(mContext);
       Map<String, String> params = new HashMap<String, String>();
       params.put("uid", uid);
       params.put("token", Common.getToken(mContext));
       params.put("keyword", mSearch);
       params.put("page", "" + currPage);
       params.put("type", "" + (type-1));

       // Consumes the one-shot flag: a request made right after a keystroke or a follow call shows
       // no dialog, and later requests do again.
       if(isShowDialog)
           showProgressDialog();
       isShowDialog = true;
       getData(new CallBack<JSONObject>() {
           @Override
           public void onError(VolleyError error) {
              hideProgressDialog();
              onLoadFailed();
           }

           @Override
           public void onComplete(boolean success,final JSONObject jsonObject) {
               hideProgressDialog();
               if(!success) {
                   onLoadFailed();
                   return;
               }
               // Refresh and first load replace the list, and load-more keeps the earlier pages so
               // the new rows are appended.
               if(state!= STATE_MORE){
                   if(mList != null && mList.size()>0)
                       mList.clear();
               }
               // When pageInfo is missing, currPage and totalPage keep their local values.
               JSONObject obj = jsonObject.getJSONObject("pageInfo");
               if(obj != null){
                   int pageCount = obj.getIntValue("pageCount");
                   currPage = obj.getIntValue("page");
                   totalPage = pageCount;
               }
               // A missing or empty data array adds nothing, and showData still runs so the
               // refresh indicator is finished.
               List<User> lists = JSONArray.parseArray(jsonObject.getString("data"), User.class);
               if(lists != null && lists.size()>0){
                   mList.addAll(lists);
               }
               showData();
           }
       }, "https://www.service-host.example/index.php" + GlobalInterface.FOLLOWLIST, params);
   }



    /**
     * Sends action "0" for the user fuid. On success it marks row postion as followed and redraws,
     * which swaps that row's icon to fans_friend and makes further taps on it do nothing.
     */
    public void follow(final String fuid, final int postion) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", Common.getUid(mContext));
        params.put("token", Common.getToken(mContext));
        params.put("fuid", fuid);
        params.put("action", "0");
        showProgressDialog();
        // Here the flag is cleared after the dialog has already been shown, so it only hides the
        // dialog of the next getFollowList call.
        isShowDialog = false;
        getData(new CallBack<JSONObject>() {
            @Override
            public void onError(VolleyError error) {
                hideProgressDialog();
            }

            @Override
            public void onComplete(boolean success, final JSONObject jsonObject) {
                hideProgressDialog();
                if (!success) return;
                // postion is the index captured when the row was bound; the list is not reloaded,
                // only this entry changes.
                mList.get(postion).is_follow = "1";
                myGroupListAdapter.notifyDataSetChanged();
            }
        }, "https://www.service-host.example/index.php" + GlobalInterface.FOLLOW, params);
    }

    /**
     * Closes whichever indicator the failed request started. For load-more it also undoes the
     * increment from loadMoreData, so the same page is asked for next time.
     */
    private void onLoadFailed() {
        if (state == STATE_MORE) {
            currPage--;
            mRefreshLaout.finishRefreshLoadMore();
        } else {
            mRefreshLaout.finishRefresh();
        }
    }

    /**
     * STATE_NORMAL builds and attaches a fresh adapter, STATE_MORE redraws and scrolls to the end,
     * and STATE_REFREH only redraws. The adapter wraps mList itself, so later loads only need a
     * notify.
     */
    private  void showData(){
        switch (state) {
            case STATE_NORMAL:
                myGroupListAdapter = new CommonAdapter<User>(mContext, R.layout.item_fans_attention, mList) {
                    @Override
                    protected void convert(ViewHolder holder, final User mData, final int position) {
                        ImageView ivHead = holder.getView(R.id.iv_head);
                        GlideUtils.loadHead(mContext, mData.head, ivHead);
                        holder.setText(R.id.tv_name, mData.name);
                        holder.setText(R.id.tv_city, mData.city);
                        holder.setText(R.id.tv_age, mData.birthday+"岁");
                        holder.setText(R.id.tv_fans, mData.fans_count+"粉丝");
                        // On the follow list, is_follow "1" shows fans_friend and any other value,
                        // including null, shows fans_already_add_icon.
                        if(type == 1) {
                            if (mData.is_follow != null && mData.is_follow.equals("1")) {
                                holder.setImageDrawable(R.id.iv_state, mContext.getResources().getDrawable(R.drawable.fans_friend));
                            } else {
                                holder.setImageDrawable(R.id.iv_state, mContext.getResources().getDrawable(R.drawable.fans_already_add_icon));
                            }
                        }
                        // On the fan list, only is_follow "0" shows fans_add; null or any other
                        // value shows fans_friend.
                        if(type == 2) {
                            if (mData.is_follow != null && mData.is_follow.equals("0")) {
                                holder.setImageDrawable(R.id.iv_state, mContext.getResources().getDrawable(R.drawable.fans_add));
                            } else {
                                holder.setImageDrawable(R.id.iv_state, mContext.getResources().getDrawable(R.drawable.fans_friend));
                            }
                        }
                        // Only a fan row whose is_follow is "0" reacts to a tap and calls follow;
                        // taps on the follow list do nothing.
                        holder.setOnClickListener(R.id.iv_state, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (type == 2) {
                                    if (mData.is_follow != null && mData.is_follow.equals("0")) {
                                        follow(mList.get(position).uid, position);
                                    }
                                }
                            }
                        });
                    }
                };
                mRecyclerView.setAdapter(myGroupListAdapter);
                mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
                mRecyclerView.setItemAnimator(new DefaultItemAnimator());
                mRefreshLaout.finishRefresh();

                myGroupListAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener()
                {
                    @Override
                    public void onItemClick(View view, RecyclerView.ViewHolder holder, int position)
                    {
                        // A missing uid sends the user to LoginActivity instead of the profile
                        // page.
                        if (TextUtils.isEmpty(Common.getUid(mContext))) {
                            Intent intent = new Intent();
                            intent.setClass(mContext, LoginActivity.class);
                            startActivity(intent);
                            return;
                        }
                            Intent intent = new Intent();
                            intent.setClass(mContext, OtherUserInfoActivity.class);
                            // Opens the tapped user's profile, passing their uid as fuid and the
                            // fixed type 5.
                            intent.putExtra("fuid",mList.get(position).uid);
                            intent.putExtra("type",5);
                            startActivity(intent);
                    }

                    @Override
                    public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position)
                    {
                        return false;
                    }
                });
                break;
            case STATE_MORE:
                myGroupListAdapter.notifyDataSetChanged();
                // Scrolling to mList.size() lands on the last row, just past the new page.
                mRecyclerView.scrollToPosition(mList.size());
                mRefreshLaout.finishRefreshLoadMore();
                break;
            case STATE_REFREH:
                myGroupListAdapter.notifyDataSetChanged();
                mRefreshLaout.finishRefresh();
                break;
        }

    }

    /**
     * 加载更多数据
     */
    private void loadMoreData() {

            // Asks for the page after currPage; onLoadFailed steps it back if the request fails.
            state = STATE_MORE;
            currPage++;
            getFollowList();
    }

    /**
     * 刷新/下拉刷新页面
     */
    private void refreshData() {

            // Always starts again from page 1, and the response clears mList before the new rows
            // are added.
            state = STATE_REFREH;
            currPage = 1;

            // Before the first successful load there is no adapter to notify, so the load falls
            // back to the path that creates it.
            if (myGroupListAdapter == null){
                state = STATE_NORMAL;
            }
            getFollowList();

    }


    private void initRefreshLayout() {
        // Turns on pull-up loading; pull-down refresh is handled by the same listener.
        mRefreshLaout.setLoadMore(true);
        mRefreshLaout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                refreshData();
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                super.onRefreshLoadMore(materialRefreshLayout);
                // With currPage 3 and totalPage 3 no request is sent: the toast is shown and the
                // load-more indicator is closed at once.
                if (currPage < totalPage) {
                    loadMoreData();
                } else {
                    new XZToast(mContext,"没有更多数据啦");
                    mRefreshLaout.finishRefreshLoadMore();
                }
            }
        });
    }


    /**
     * Empties the box and the keyword and reloads. setText("") also triggers onTextChanged, so two
     * page-1 reloads are started.
     */
    ClearEditText.OnClearClick mOnClearClick = new ClearEditText.OnClearClick() {
        @Override
        public void onClearListener() {
            mEditText.setText("");
            mSearch="";
            refreshData();
        }
    };

    /**
     * The left title area closes the screen and the right one opens AddGroupActivity; the keyboard
     * is hidden for any click.
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);
        hideKeyboard();
        int id = view.getId();
        if(id == R.id.leftlayout){
            finish();
        }else if(id == R.id.rightlayout){
            Intent intent = new Intent();
            intent.setClass(mContext, AddGroupActivity.class);
            startActivity(intent);
        }
    }


    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returning true consumes the search key. Other actions return false and are left to the
        // default handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) { // 判断是否是“SEARCH”键
            hideKeyboard();
            refreshData();
            return true;
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register in onCreate.
        EventBus.getDefault().unregister(this);
    }
    /**
     * Runs on the main thread, so refreshData can touch the views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(UpdateTeam bean) {
        refreshData();
    }
}
