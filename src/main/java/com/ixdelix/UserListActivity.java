/*
 * Shows either the fans list or the follow list of the logged-in user, chosen by the "action"
 * extra, and lets the user follow or unfollow from each row. Before the first fetch it needs
 * coordinates. It uses the location cached by Common, or requests a fix and caches it. getUserList
 * fills mUserList, and updateListView creates FansAdapter once over that same list, then only
 * notifies it. Follow changes come either from the row button through applyFriends or from a
 * broadcast that updates the row last opened in onItemClick.
 */
package com.ixdelix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.ixdelix.adapter.FansAdapter;
import com.ixdelix.entity.MapInfo;
import com.ixdelix.entity.User;
import com.ixdelix.global.Common;
import com.ixdelix.global.GlobalInterface;
import com.ixdelix.listener.ListViewItemListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.cynora.framework.BaseListActivity;
import com.cynora.framework.api.CallBack;
import com.cynora.framework.util.ToolUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserListActivity extends BaseListActivity implements AdapterView.OnItemClickListener {

    public static final String ACTION_REFRESH_FOLLOW_LIST = "com.lovelife.intent.action.ACTION_REFRESH_FOLLOW_LIST";
    /**
     * mLat and mLng are filled from the cached location or a fresh fix; getUserList does not send
     * them.
     */
    private String mLat = "";
    private String mLng = "";

    private FansAdapter mAdapter;
    /**
     * mAction comes from the "action" extra, defaulting to 0. It picks the title (1 gives the fans
     * title) and is sent as the list request's action parameter.
     */
    private int mAction;
    private List<User> mUserList = new ArrayList<User>();
    /**
     * Index into mUserList of the row last opened by onItemClick; the follow broadcast updates
     * this row.
     */
    private int selectPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAction = getIntent().getIntExtra("action", 0);
        setContentView(R.layout.user_list_view);
        registerRefreshBrocast();
    }

    private void registerRefreshBrocast() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_REFRESH_FOLLOW_LIST);
        mContext.registerReceiver(searchBrocastReceiver, filter);
    }

    /**
     * 关注状态刷新广播接收器
     */
    BroadcastReceiver searchBrocastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_REFRESH_FOLLOW_LIST.equals(action)) {
                if (intent != null) {
                    int isFollow = intent.getIntExtra("isFollow", 0);
                    // The broadcast's isFollow value, defaulting to 0, is written to the row at
                    // selectPosition, so it assumes that row still exists in the list.
                    if (mUserList.size() > 0) {
                        mUserList.get(selectPosition).isfollow = isFollow;
                        updateListView();
                    }
                }
            }
        }
    };

    @Override
    public void setupViews() {
        super.setupViews();
        setTitleContent(R.drawable.back_btn, 0, mAction == 1 ? "粉丝列表" : "关注列表");
        mTitleLayout.setBackgroundColor(mContext.getResources().getColor(R.color.new_top_title_color));
        MapInfo mapInfo = Common.getCurrentLocation(mContext);
        if (mapInfo != null) {
            mLat = mapInfo.getLat();
            mLng = mapInfo.getLon();
        }
        // A cached location starts the list fetch at once. Without one, getLocationData starts it
        // after the fix arrives.
        if (mapInfo == null) {
            getLocationData();
        } else {
            getUserList(false);
        }
        mListView.setOnItemClickListener(this);
    }

    LocationClient mLocationClient;
    // 定位获取位置信息
    private void getLocationData() {
        // The field doubles as an in-progress flag, so a second call while a request is running
        // does nothing.
        if (mLocationClient != null) {
            return;
        }
        showProgressDialog();
        mLocationClient = ToolUtil.getLocation(mContext, new BDLocationListener() {

            @Override
            public void onReceiveLocation(BDLocation location) {
                hideProgressDialog();
                // A null location keeps the earlier mLat and mLng, and those values are still
                // saved as the current location below.
                if (location != null) {
                    mLat = String.valueOf(location.getLatitude());
                    mLng = String.valueOf(location.getLongitude());
                }
                if (mLocationClient != null) {
                    // 关闭定位sdk
                    mLocationClient.stop();
                    mLocationClient = null;
                }
                getUserList(false);
                MapInfo mapInfo = new MapInfo();
                mapInfo.setLat(String.valueOf(mLat));
                mapInfo.setLon(String.valueOf(mLng));
                Common.saveCurrentLocation(mContext, mapInfo);
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (mLocationClient != null) {
            mLocationClient.stop();
            mLocationClient = null;
        }
        mContext.unregisterReceiver(searchBrocastReceiver);
        super.onDestroy();
    }

    /**
     * isLoadMore tells the base class's getListData which kind of load this is. Here it also
     * decides whether old rows are cleared first (refresh) or kept so the new ones are appended.
     */
    private void getUserList(final boolean isLoadMore) {
        String uid = Common.getUid(mContext);
        // With no logged-in uid nothing is requested, so the list stays empty.
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("action", String.valueOf(mAction));
        params.put("uid", uid);
        showProgressDialog();
        getListData(isLoadMore, new CallBack<JSONObject>() {
            @Override
            public void onError(VolleyError error) {
                hideProgressDialog();
            }

            @Override
            public void onComplete(boolean isSuccess, JSONObject result) {
                hideProgressDialog();
                if (!isSuccess) {
                    return;
                }
                Log.e("UserList", result.toString());
                if (!isLoadMore && mUserList != null && mUserList.size() > 0) {
                    mUserList.clear();
                }
                String data = result.getString("data");
                List<User> pois = JSONArray.parseArray(data, User.class);
                if (pois != null && pois.size() > 0) {
                    mUserList.addAll(pois);
                }
                updateListView();
            }
        }, "https://www.server.example/index.php" + GlobalInterface.LISTS, params);
    }

    private void updateListView() {
        // The adapter holds mUserList itself, so after the first call a notify is enough to show
        // added, removed or changed rows.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        } else {
            mAdapter = new FansAdapter(mContext, mUserList, mListener, mAction);
            mListView.setAdapter(mAdapter);
        }
    }

    private ListViewItemListener mListener = new ListViewItemListener() {

        @Override
        public void onItemBtnClick(View v, int position) {
            if (v.getId() == R.id.focus_btn) {
                Log.e("关注-activity", "true");
                // isfollow 1 or 3 sends action 1, which applyFriends follows by setting isfollow
                // to 0. Values 0 or 2 send action 0, which sets isfollow to 1. Other values do
                // nothing.
                if (mUserList.get(position).isfollow == 1 || mUserList.get(position).isfollow == 3) {
                    applyFriends(mUserList.get(position).uid, 1);
                }
                else if (mUserList.get(position).isfollow == 0 || mUserList.get(position).isfollow == 2) {
                    applyFriends(mUserList.get(position).uid, 0);
                }
            }
        }

        @Override
        public void onItemBtnLongClick(View v, int position) {

        }
    };


    private void applyFriends(final String fuid, final int action) {
        String uid = Common.getUid(mContext);
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", uid);
        params.put("fuid", fuid);
        params.put("action", String.valueOf(action));
        showProgressDialog();
        getData(new CallBack<JSONObject>() {

            @Override
            public void onError(VolleyError error) {
                hideProgressDialog();
            }

            @Override
            public void onComplete(boolean isSuccess, JSONObject result) {
                hideProgressDialog();
                if (!isSuccess) {
                    return;
                }
                Log.e("applyFriends", result.toString());
                // Only the first row whose uid matches fuid is updated. The loop breaks after
                // notifying, so a duplicate uid further down keeps its old isfollow.
                if (action == 0) {
                    if (mUserList != null && mUserList.size() > 0) {
                        for (int i = 0; i < mUserList.size(); i++) {
                            if (mUserList.get(i).uid.equals(fuid)) {
                                mUserList.get(i).isfollow = 1;
                                if (mAdapter != null) {
                                    mAdapter.notifyDataSetChanged();
                                }
                                break;
                            }
                        }
                    }
                } else if (action == 1) {
                    if (mUserList != null && mUserList.size() > 0) {
                        for (int i = 0; i < mUserList.size(); i++) {
                            if (mUserList.get(i).uid.equals(fuid)) {
                                mUserList.get(i).isfollow = 0;
                                if (mAdapter != null) {
                                    mAdapter.notifyDataSetChanged();
                                }
                                break;
                            }
                        }
                    }
                }
                // Broadcasts go out after every successful call, whichever action was sent.
                sendBroadcast(new Intent("com.xizuelife.intent.action.ACTION_REFRESH_USER_FRIENDS_FOLLOW"));
                sendBroadcast(new Intent("com.lovelife.intent.action.REFRESH_CONTACT_ACTION"));
            }
        }, "https://www.server.example/index.php" + GlobalInterface.FOLLOW, params);
    }

    @Override
    protected void onRefreshStateChanged(int state, PullToRefreshBase refreshView) {
        // The base class reports state 1 for a pull-down refresh and 2 for a pull-up load; other
        // values are ignored.
        if (state == 1) {
            getUserList(false);
        } else if (state == 2) {
            getUserList(true);
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        hideKeyboard();
        int id = view.getId();
        if (id == R.id.leftlayout) {
            finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        if (TextUtils.isEmpty(Common.getUid(mContext))) {
            Intent intent = new Intent();
            intent.setClass(mContext, LoginActivity.class);
            startActivity(intent);
            return;
        }
        // The list view's position is one ahead of the mUserList index, so pos 1 maps to element
        // 0. The index is kept for the follow broadcast.
        selectPosition = pos - 1;
        Intent intent = new Intent();
        intent.setClass(mContext, OtherUserInfoActivity.class);
        intent.putExtra("fuid", mUserList.get(selectPosition).uid);
        intent.putExtra("user", mUserList.get(selectPosition));
        startActivity(intent);
    }
}
