/*
 * Shows a paged list of nearby temporary friends, filtered by a search keyword, with
 * pull-to-refresh and pull-up to load more. setupViews wires the search box and refresh layout,
 * registers a refresh receiver and starts a single location request. The location callback then
 * makes the first fetch with the coordinates it got. Every fetch goes through getTempFriendList,
 * whose result is shaped by the shared state field (NORMAL, REFREH or MORE) together with currPage
 * and totalPage. showData either builds the adapter, which happens only in NORMAL, or notifies the
 * existing one. Tapping a row opens a chat, and the add button sends a friend request and then
 * refreshes the list.
 */
package com.ixdelix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.android.volley.VolleyError;
import com.ixdelix.entity.User;
import com.ixdelix.global.Common;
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
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TempFriednListActivity extends IndexActivity implements AdapterView.OnItemClickListener, TextView.OnEditorActionListener {
    RecyclerView mRecyclerView;
    MaterialRefreshLayout mRefreshLaout;
    private List<User> mList = new ArrayList<>();
    private CommonAdapter<User> myTeampUserAdapter;
    /**
     * currPage is the page being requested; after a successful load it is overwritten from the
     * server's pageInfo, and a failed load-more rolls it back.
     */
    private int currPage = 1;
    private int totalPage = 1;
    private int pageSize = 20;
    private static final int STATE_NORMAL = 0;
    private static final int STATE_REFREH = 1;
    private static final int STATE_MORE = 2;
    /**
     * state picks what showData does with a result: NORMAL builds a new adapter, REFREH redraws
     * and scrolls to the top, MORE redraws and scrolls to the end.
     */
    private int state = STATE_NORMAL;
    /**
     * Search keyword sent as the "keyword" parameter; it stays null until the user types or clears
     * the box.
     */
    private String mSearch;
    private ClearEditText mEditText;
    private boolean isSelectSend;
    private String gender;
    private String mTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.temp_friend_list);
    }

    public static final String ACTION_REFRESH_HOBBY_GROUP_LIST = "com.lovelife.intent.action.ACTION_REFRESH_HOBBY_GROUP_LIST";
    @Override
    public void setupViews(){
        // Registration must come before getLocation, because the first list request is only made
        // from the location callback.
        setTitleLayout("临时好友");
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        mRefreshLaout = (MaterialRefreshLayout) findViewById(R.id.refresh_view);
        mEditText = (ClearEditText) findViewById(R.id.goods_search_edt);
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each edit updates mSearch, but nothing is fetched until the search action or the
                // clear button triggers refreshData.
                String str = s.toString();
                mSearch = str;
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        mEditText.setSingleLine(true);
        mEditText.setInputType(InputType.TYPE_CLASS_TEXT);
        mEditText.setOnEditorActionListener(this);
        mEditText.setOnClearClickLister(mOnClearClick);
        // setupViews calls getLocation at its end, and the first page is loaded only in the
        // location callback.
        initRefreshLayout();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_REFRESH_HOBBY_GROUP_LIST);
        registerReceiver(mRefreshReceiver, filter);
        state = STATE_NORMAL;
        getLocation();
    }

    public void getLocation(){
        //声明AMapLocationClient类对象
        mLocationClient = new AMapLocationClient(mContext);
        //设置定位回调监听
        mLocationClient.setLocationListener(mLocationListener);
        mLocationOption = new AMapLocationClientOption();
        //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        //设置只定位一次
        mLocationOption.setOnceLocation(true);
        //启动定位
        mLocationClient.startLocation();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the keyboard search action restarts the list from page 1, using the keyword already
        // held in mSearch.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            hideKeyboard();
            mEditText.getText().toString();
            refreshData();
            return true;
        }
        return false;
    }

    /**
     * Posts uid, token, coordinates, keyword and page. On success it replaces the list unless
     * state is MORE, in which case it appends, then lets showData redraw. Any error or
     * unsuccessful result goes to onLoadFailed instead.
     */
    public void getTempFriendList(){
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", Common.getUid(mContext));
        params.put("token", Common.getToken(mContext));
        // Coordinates default to 0.0 until a fix arrives, so a request sent after a failed fix
        // carries "0.0" for both.
        params.put("lat",latitude+"");
        params.put("lng", longitude+"");
        params.put("keyword", mSearch);
        params.put("page", currPage+"");
        showProgressDialog();
        getData(new CallBack<JSONObject>() {
            @Override
            public void onError(VolleyError error) {
                hideProgressDialog();
                onLoadFailed();
            }

            @Override
            public void onComplete(boolean isSuccess, JSONObject result) {
                hideProgressDialog();
                if (!isSuccess){
                    onLoadFailed();
                    return;
                }
                // For NORMAL and REFREH the old rows are dropped before the new page is added. For
                // MORE they are kept, so page 2 rows follow page 1 rows.
                if (state!=STATE_MORE) {
                    if(mList!=null&&mList.size()>0) {
                        mList.clear();
                    }
                }
                JSONObject pageObj = result.getJSONObject("pageInfo");
                if (pageObj != null) {
                    // totalPage comes from the server's pageCount and is what onRefreshLoadMore
                    // compares currPage against to decide whether another page exists.
                    totalPage = pageObj.getIntValue("pageCount");
                    currPage = pageObj.getIntValue("page");
                }
                String data = result.getString("data");
                // fastjson maps each element of the data array to a User; a null or empty array
                // leaves the list cleared, or unchanged when loading more.
                List<User> pArys = JSONArray.parseArray(data, User.class);
                if (pArys != null && pArys.size() > 0) {
                    mList.addAll(pArys);
                }
                showData();
            }
        }, "https://www.server.example/index.php"+GlobalInterface.TEMP_FRIEND , params);
    }

    private void showData() {
        // The NORMAL case must run before any other, because REFREH and MORE call methods on
        // myTeampUserAdapter. refreshData keeps it that way by falling back to NORMAL while the
        // adapter is null.
        switch (state) {
            case STATE_NORMAL:
                // The adapter is given mList itself, so later clear and addAll calls on mList show
                // up after notifyDataSetChanged without building a new adapter.
                myTeampUserAdapter = new CommonAdapter<User>(mContext, R.layout.user_item,
                        mList) {
                    @Override
                    protected void convert(ViewHolder holder, final User user, int position) {
                        if (!TextUtils.isEmpty(user.name)) {
                            holder.setText(R.id.tv_name, user.name);
                        }
                        ImageView head = (ImageView) holder.getView(R.id.iv_head);
                        String headurl = user.head;
                        if (!TextUtils.isEmpty(headurl)) {
                            GlideUtils.load(mContext, headurl, head, 4);
                        }
                        // The add button shows only when isfriend is 0, and tapping it sends a
                        // friend request for that row's uid.
                        if (user.isfriend == 0) {
                            holder.setVisible(R.id.tv_ad, true);
                        } else {
                            holder.setVisible(R.id.tv_ad, false);
                        }
                        holder.setOnClickListener(R.id.tv_ad, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                applyFriends(user.uid, 0);
                            }
                        });
                    }
                };
                myTeampUserAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                        // position indexes mList directly, since this RecyclerView adapter has no
                        // header rows.
                        User user = mList.get(position);
                        if (user == null || TextUtils.isEmpty(user.uid)) {
                            new XZToast(mContext, "用户不存在");
                            return;
                        }
                        Intent intent = new Intent();
                        intent.setClass(mContext, ChatUserActivity.class);
                        // An existing chat session for this uid is reused. If there is none, a new
                        // one is built from the row's name, head and uid before it is passed to
                        // ChatUserActivity.
                        TCSession session = TCChatManager.getInstance().getSessionByID(user.uid, 100);
                        if (session == null) {
                            session = new TCSession();
                            session.setChatType(100);
                            session.setSessionName(user.name);
                            session.setSessionHead(user.head);
                            session.setFromId(user.uid);
                            HashMap<String, String> extendMap = new HashMap<>();
                            extendMap.put("isfollow", String.valueOf(user.is_friend));
                            session.setExtendMap(extendMap);
                        }
                        intent.putExtra("session", session);
                        startActivity(intent);
                    }

                    @Override
                    public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                        return false;
                    }
                });
                mRecyclerView.setAdapter(myTeampUserAdapter);
                mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
                mRecyclerView.setItemAnimator(new DefaultItemAnimator());
                break;
            case STATE_REFREH:
                myTeampUserAdapter.notifyDataSetChanged();
                mRecyclerView.scrollToPosition(0);
                mRefreshLaout.finishRefresh();
                break;

            case STATE_MORE:
                myTeampUserAdapter.notifyDataSetChanged();
                // Scrolling to mList.size() moves toward the end of the list, so the newly
                // appended page comes into view.
                mRecyclerView.scrollToPosition(mList.size());
                mRefreshLaout.finishRefreshLoadMore();
                break;
            default:
                break;
        }

    }

    private void onLoadFailed() {
        // Undoes the increment from loadMoreData so the next pull-up asks for the same page again.
        // For example, currPage 3 fails and goes back to 2, so the next pull requests 3.
        if (state == STATE_MORE) {
            currPage--;
            mRefreshLaout.finishRefreshLoadMore();
        } else if (state == STATE_REFREH) {
            mRefreshLaout.finishRefresh();
        }
    }

    private void loadMoreData() {
        state = STATE_MORE;
        // The page number is raised before the request; onLoadFailed lowers it again if the
        // request fails.
        currPage++;
        getTempFriendList();
    }

    private void refreshData() {
        state = STATE_REFREH;
        currPage = 1;
        // With no adapter yet there is nothing to notify, so the result must take the NORMAL path
        // that creates it.
        if (myTeampUserAdapter == null) {
            state = STATE_NORMAL;
        }
        getTempFriendList();
    }


    private void initRefreshLayout() {
        //设置是否可以上拉加载更多
        mRefreshLaout.setLoadMore(true);
        mRefreshLaout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                refreshData();
            }
            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {

                super.onRefreshLoadMore(materialRefreshLayout);
                // Load-more is only requested while pages remain. With currPage 2 and totalPage 2,
                // it shows the no-more-data toast and closes the load-more indicator at once.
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
        int id = v.getId();
        if (id == R.id.leftlayout) {
            finish();
        }
    }

    private static int CREATE_HOBBY_GROUP = 1;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads the current page when a result with request code 1 comes back as RESULT_OK,
        // without changing state.
        if (requestCode == CREATE_HOBBY_GROUP && resultCode == RESULT_OK) {
            getTempFriendList();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Without a logged-in uid the user is sent to the login screen rather than the profile.
        if (TextUtils.isEmpty(Common.getUid(mContext))) {
            Intent intent = new Intent();
            intent.setClass(mContext, LoginActivity.class);
            startActivity(intent);
            return;
        }
        Intent intent = new Intent();
        intent.setClass(mContext, OtherUserInfoActivity.class);
        intent.putExtra("fuid", mList.get(position).uid);
        intent.putExtra("user", mList.get(position));
        startActivity(intent);
    }

    private void applyFriends(String fuid, int action) {
        // A friend request needs a logged-in uid; without one it returns before any dialog is
        // shown.
        if(TextUtils.isEmpty(Common.getUid(mContext))){
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", Common.getUid(mContext));
        params.put("token", Common.getToken(mContext));
        params.put("fuid", fuid);
        params.put("remark", "");
        params.put("add_type", "2");
        showProgressDialog();
        getData(new CallBack<JSONObject>() {
            @Override
            public void onError(VolleyError error) {
                hideProgressDialog();
            }

            @Override
            public void onComplete(boolean isSuccess, JSONObject result) {
                hideProgressDialog();
                if (!isSuccess){
                    return;
                }
                new XZToast(mContext, "申请成功");
                Log.e("applyFriends", result.toString());
                // After a successful request the list is reloaded from page 1, and two broadcasts
                // tell other screens to refresh their friend and contact data.
                refreshData();
                sendBroadcast(new Intent("com.xizuelife.intent.action.ACTION_REFRESH_USER_FRIENDS_FOLLOW"));
                sendBroadcast(new Intent("com.lovelife.intent.action.REFRESH_CONTACT_ACTION"));
            }
        }, "https://www.server.example/index.php"
                + GlobalInterface.ADD_FRIEND, params);
    }

    private BroadcastReceiver mRefreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                return;
            }
            if (action.equals(ACTION_REFRESH_HOBBY_GROUP_LIST)) {
                // Resets to NORMAL and page 1, so showData builds a fresh adapter instead of
                // notifying the old one.
                state = STATE_NORMAL;
                currPage = 1;
                getTempFriendList();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mRefreshReceiver != null) {
            unregisterReceiver(mRefreshReceiver);
        }
        // The client is still non-null here only if the one-shot fix never arrived, because the
        // location callback destroys and nulls it.
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
            mLocationClient = null;
        }
    }

    ClearEditText.OnClearClick mOnClearClick = new ClearEditText.OnClearClick() {
        @Override
        public void onClearListener() {
            mEditText.setText("");
            // mSearch is reset here as well, because setText("") alone would leave the old keyword
            // only if the text watcher had not already fired.
            mSearch = "";
            refreshData();
        }
    };

    public AMapLocationClient mLocationClient = null;
    public AMapLocationClientOption mLocationOption = null;
    public AMapLocationListener mLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            // A null location or a nonzero error code leaves latitude and longitude unchanged. The
            // list is fetched either way, so the screen still loads without a fix.
            if (amapLocation != null) {
                if (amapLocation.getErrorCode() == 0) {
                    latitude = amapLocation.getLatitude();
                    longitude = amapLocation.getLongitude();
                } else {
                    Log.e("AmapError", "location Error, ErrCode:"
                            + amapLocation.getErrorCode() + ", errInfo:"
                            + amapLocation.getErrorInfo());
                }
            }
            getTempFriendList();
            // The client is released after the first callback, which matches the once-only
            // location option set in getLocation.
            mLocationClient.onDestroy();
            mLocationClient = null;
        }
    };

    private double latitude,longitude;
}
