/*
 * Shows the districts of a city passed in the intent and lets the user pick a community in one of
 * them. getCountyData fetches the district list and fills the left menu. It then loads communities
 * for the first entry's parentid into the right list. Tapping a menu entry, pulling to refresh or
 * loading more all reuse getListData with the id kept in mCityId. Picking a community saves it and
 * sends two broadcasts before the screen closes.
 */
package com.ixdelix;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ScrollView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.ixdelix.adapter.ChangeCityAdapter;
import com.ixdelix.adapter.ProvinceMenuListAdapter;
import com.ixdelix.entity.AppState;
import com.ixdelix.entity.CityEntity;
import com.ixdelix.entity.CommunityEntity;
import com.ixdelix.entity.CommunityItem;
import com.ixdelix.global.Common;
import com.ixdelix.global.GlobalInterface;
import com.ixdelix.listener.ListViewItemListener;
import com.ixdelix.widget.ListViewForScrollView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.cynora.framework.BaseListActivity;
import com.cynora.framework.api.CallBack;
import com.cynora.framework.view.XZToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectCountyListActivity extends BaseListActivity implements
        AdapterView.OnItemClickListener {
    /**
     * Sent with no extras right after the change_city broadcast, once a community has been picked.
     */
    public static final String FINISH_CHANGE_CITY_ACTION = "com.xizuelife.intent.action.FINISH_CHANGE_CITY_ACTION";

    private ScrollView leftScrollView;
    private ListViewForScrollView scrollListView;
    /**
     * Length in milliseconds of the overshoot slide played on the left menu after each tap.
     */
    private int duration = 1000;
    /**
     * The left adapter is built around this same list. Clearing it and calling addAll change what
     * the menu shows, without swapping the list.
     */
    private List<CityEntity> mLeftMenuList = new ArrayList<CityEntity>();
    private ProvinceMenuListAdapter mLeftMenuAdapter;

    /**
     * District id used for every community request: the first entry's parentid after loading, or
     * the tapped entry's id. Pull-to-refresh reuses it.
     */
    private int mCityId;
    private ChangeCityAdapter<CommunityItem> mRightAdpater;
    private CityEntity mCityEntity;
    /**
     * Backing list of the right adapter, indexed by onItemClick. It is cleared only on a fresh
     * load and appended to on load-more.
     */
    private List<CommunityItem> mCommunityList = new ArrayList<CommunityItem>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_contry_view);
    }

    @Override
    public void setupViews() {
        super.setupViews();
        // The caller must put a CityEntity under "entity". Its name becomes the title and its id
        // drives the district request.
        mCityEntity = (CityEntity) getIntent().getSerializableExtra("entity");
        setTitleContent(R.drawable.back_btn, 0, mCityEntity.name);
        mTitleLayout.setBackgroundColor(Color.parseColor("#1FA66B"));

        leftScrollView = (ScrollView) findViewById(R.id.left_scrollView);
        scrollListView = (ListViewForScrollView) findViewById(R.id.friend_left_menu);
        scrollListView.setCacheColorHint(0);
        scrollListView.setDivider(null);

        mListView.setOnItemClickListener(this);
        mListView.setDivider(null);
        // setOverScrollMode exists only from API level 9, hence the version guard.
        if (Build.VERSION.SDK_INT >= 9) {
            mListView.setOverScrollMode(ScrollView.OVER_SCROLL_NEVER);
        }
        // An id of 0 skips the district request, so both lists stay empty.
        if (mCityEntity != null && mCityEntity.id != 0)
            getCountyData();
    }

    private void getCountyData() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", String.valueOf(mCityEntity.id));
        showProgressDialog();
        getData(new CallBack<JSONObject>() {

            @Override
            public void onError(VolleyError error) {
                hideProgressDialog();
                new XZToast(mContext, error.errorMsg);
            }

            @Override
            public void onComplete(boolean success, JSONObject json) {
                hideProgressDialog();
                if (!success)
                    return;
                // Old entries are dropped before the state is checked, so an error response also
                // leaves the menu list empty.
                if (mLeftMenuList != null && mLeftMenuList.size() > 0)
                    mLeftMenuList.clear();

                // A reply counts as good only when "state" parses and its code is 0. Otherwise the
                // server's errorMsg is shown, or a default text if it is empty.
                AppState appState = json.getObject("state", AppState.class);
                if (appState == null) {
                    new XZToast(mContext, "获取数据失败");
                    return;
                }
                if (appState.code != 0) {
                    String errorMsg = appState.errorMsg;
                    if (TextUtils.isEmpty(errorMsg))
                        errorMsg = "获取数据失败";
                    new XZToast(mContext, errorMsg);
                } else {
                    List<CityEntity> dataList = JSONObject.parseArray(
                            json.getString("data"), CityEntity.class);
                    if (dataList != null && dataList.size() > 0) {
                        mLeftMenuList.addAll(dataList);
                        initLeftMenu();
                        // The first entry's parentid, not its own id, picks the first community
                        // set. Tapping index 0 does the same.
                        mCityId = mLeftMenuList.get(0).parentid;
                        getListData(false, mCityId);
                    }
                }

            }
        }, "https://www.api.example/index.php" + GlobalInterface.AREALISTS, params);
    }

    /**
     * Guards against an unset district: with cityId 0 the user is asked to choose a city and no
     * request is sent.
     */
    private void getListData(final boolean isLoadMore, int cityId) {
        if (cityId == 0) {
            new XZToast(mContext, "请选择城市");
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("cityid", String.valueOf(cityId));
        String uid = Common.getUid(mContext);
        // The uid is sent only when one is stored; anonymous requests omit it.
        if (!TextUtils.isEmpty(uid))
            params.put("uid", uid);
        showProgressDialog();
        getListData(isLoadMore, new CallBack<JSONObject>() {

            @Override
            public void onError(VolleyError error) {
                hideProgressDialog();

            }

            @Override
            public void onComplete(boolean success, JSONObject json) {
                hideProgressDialog();
                if (!success)
                    return;

                // Communities come from the "nearby" array inside the "data" object.
                JSONObject data = json.getJSONObject("data");
                Log.e("foucs_list", data.toString());
                List<CommunityItem> list = JSONArray.parseArray(
                        data.getString("nearby"), CommunityItem.class);
                // A fresh load replaces the list; a load-more appends to what is already shown.
                if (!isLoadMore) {
                    mCommunityList.clear();
                }
                if (list != null && list.size() > 0) {
                    for (int i = 0; i < list.size(); i++) {
                        // Every received item gets ownerType 2 before it reaches the adapter.
                        list.get(i).ownerType = 2;
                    }
                    mCommunityList.addAll(list);
                }
                updateListView();

            }
        }, "https://www.api.example/index.php" + GlobalInterface.COMMUNITYLIST, params);
    }

    /**
     * The adapter is created once over mCommunityList. Later calls only notify, because the
     * adapter already holds that list.
     */
    private void updateListView() {
        if (mRightAdpater != null) {
            mRightAdpater.notifyDataSetChanged();
        } else {
            mRightAdpater = new ChangeCityAdapter<CommunityItem>(mContext,
                    mCommunityList);
            mListView.setAdapter(mRightAdpater);
        }
    }

    private void initLeftMenu() {
        mLeftMenuAdapter = new ProvinceMenuListAdapter(mContext, mLeftMenuList,
                0, new ListViewItemListener() {

                    @Override
                    public void onItemBtnClick(View view, int index) {
                        // Index 0 maps to its parentid, as on first load; every other entry maps
                        // to its own id.
                        if (index == 0) {
                            mCityId = mLeftMenuList.get(index).parentid;
                        } else {
                            mCityId = mLeftMenuList.get(index).id;
                        }

                        getListData(false, mCityId);
                        // Assumes rows of equal height: tapping index 3 with 60-pixel rows scrolls
                        // the menu to y = 180.
                        leftScrollView.smoothScrollTo(0, index * view.getHeight());
                        // fromX equals toX, so there is no sideways movement. The view starts one
                        // row height low and overshoots past 0 before settling.
                        TranslateAnimation animation = new TranslateAnimation(
                                leftScrollView.getX(), leftScrollView.getX(),
                                view.getHeight(), 0);
                        animation.setInterpolator(new OvershootInterpolator());
                        animation.setDuration(duration);
                        leftScrollView.startAnimation(animation);
                        // The new community set is shown from its top instead of the old scroll
                        // position.
                        mListView.smoothScrollToPosition(0);

                    }

                    @Override
                    public void onItemBtnLongClick(View view, int index) {

                    }
                });
        scrollListView.setAdapter(mLeftMenuAdapter);
    }

    @Override
    protected void onRefreshStateChanged(int refreshState,
                                         PullToRefreshBase refreshView) {

        // 刷新
        if (refreshState == 1) {
            getListData(false, mCityId);
        }
        // 加载
        else if (refreshState == 2) {

            getListData(true, mCityId);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.leftlayout) {
            finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Positions here run one higher than indices in mCommunityList, so position 0 is ignored.
        // Tapping position 3 selects mCommunityList.get(2).
        position = position - 1;
        if (position < 0)
            return;
        Intent intent = new Intent("com.xizuelife.intent.action.change_city");
        CommunityEntity entity = new CommunityEntity();
        entity.city = mCityEntity;
        entity.community = mCommunityList.get(position);
        // The choice is saved before the broadcasts, so receivers reading the stored community see
        // the new one.
        Common.saveCurrentCommunity(mContext, entity);
        intent.putExtra("community", entity);
        sendBroadcast(intent);
        Intent finishIntent = new Intent(
                FINISH_CHANGE_CITY_ACTION);
        sendBroadcast(finishIntent);
        finish();
    }

}
