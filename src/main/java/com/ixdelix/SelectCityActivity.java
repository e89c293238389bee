/*
 * Lets the user pick a city from a server list and returns it to the caller as an activity result.
 * getCityListData fetches the list, each entry gets an initial letter through CharacterParser, and
 * the list is sorted and shown through CityAdapter. A SideBar jumps to the first entry of a
 * touched letter. After each successful fetch, a Baidu location lookup fills the list header with
 * the current city, which can be picked only if its name matches a fetched city. Picking a row or
 * the matched header city sets RESULT_OK with the CityEntity under "city" and finishes.
 */
package com.ixdelix;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.ixdelix.adapter.CityAdapter;
import com.ixdelix.entity.CityEntity;
import com.ixdelix.entity.MapInfo;
import com.ixdelix.global.Common;
import com.ixdelix.global.GlobalInterface;
import com.ixdelix.listener.ListViewItemListener;
import com.ixdelix.sortlist.CharacterParser;
import com.ixdelix.sortlist.CityPinyinComparator;
import com.ixdelix.sortlist.SideBar;
import com.ixdelix.widget.SildingFinishLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.cynora.framework.BaseListActivity;
import com.cynora.framework.api.CallBack;
import com.cynora.framework.util.ToolUtil;
import com.cynora.framework.view.XZToast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SelectCityActivity extends BaseListActivity {

    /**
     * Non-null only while a lookup is pending. The listener and onDestroy stop it and set it to
     * null, which lets getLocationData start a new one.
     */
    LocationClient mLocationClient;// 获取定位信息

    /**
     * Header row above the list; its location_addr part stays hidden until the location callback
     * runs.
     */
    private View mHeaderView;
    /**
     * Shared by the adapter, the letter index and both pick paths. It is cleared and refilled in
     * place so the adapter built on it stays current.
     */
    private List<CityEntity> mCityList = new ArrayList<CityEntity>();

    private CityAdapter mAdapter;
    private SideBar sideBar;
    private TextView dialog;
    /**
     * 汉字转换成拼音的类
     */
    private CharacterParser characterParser;

    /**
     * 根据拼音来排列ListView里面的数据类
     */
    private CityPinyinComparator pinyinComparator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 实例化汉字转拼音类
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new CityPinyinComparator();

        setContentView(R.layout.select_city);
    }

    @Override
    public void setupViews() {
        super.setupViews();

        setTitleContent(R.drawable.back_btn, 0, "选择城市");
        mLeftLayout.setOnClickListener(this);
        mTitleLayout.setBackgroundResource(R.color.new_top_title_color);

        // 滑动关闭
        SildingFinishLayout mSildingFinishLayout = (SildingFinishLayout) findViewById(R.id.sildingFinishLayout);
        mSildingFinishLayout.setOnSildingFinishListener(new SildingFinishLayout.OnSildingFinishListener() {

            @Override
            public void onSildingFinish() {
                SelectCityActivity.this.finish();
            }
        });
        mSildingFinishLayout.setTouchView(mSildingFinishLayout);

        mListView.setDivider(null);
        // Only pull-down refresh is enabled; onRefreshStateChanged reloads the list.
        mContainerView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        mHeaderView = LayoutInflater.from(mContext).inflate(R.layout.city_item, null);
        mListView.addHeaderView(mHeaderView);
        mHeaderView.findViewById(R.id.location_addr).setVisibility(View.GONE);

        // 初始化字母索引栏
        sideBar = (SideBar) findViewById(R.id.sidrbar);
        dialog = (TextView) findViewById(R.id.dialog);
        sideBar.setTextView(dialog);
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // Letters touched before the first list has loaded are ignored.
                if (mAdapter == null) {
                    return;
                }
                // 该字母首次出现的位置
                int position = mAdapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    // Adapter positions exclude the header, so the header count is added back. For
                    // example, a letter that starts at adapter position 5 selects list row 6 when
                    // there is one header.
                    mListView.setSelection(position + mListView.getHeaderViewsCount());
                }

            }
        });

        // The first load is not a pull gesture, so it closes no refresh indicator.
        getCityListData(false);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        hideKeyboard();
        switch (v.getId()) {
            case R.id.leftlayout:
                finish();
        }
    }

    /**
     * 获取城市列表
     */
    private void getCityListData(final boolean isRefreshing) {
        showProgressDialog();
        getData(new CallBack<JSONObject>() {
            @Override
            public void onError(VolleyError error) {
                hideProgressDialog();
                // Only a pull starts the refresh indicator, so it is closed only then, on error
                // and on completion alike.
                if (isRefreshing) {
                    mContainerView.onRefreshComplete();
                }
            }

            @Override
            public void onComplete(boolean isSuccess, JSONObject content) {
                hideProgressDialog();
                if (isSuccess) {
                    List<CityEntity> cList = JSONArray.parseArray(content.getString("data"), CityEntity.class);
                    // Cleared even when the reply has no cities, so a successful empty reply
                    // empties the list.
                    mCityList.clear();
                    if (cList != null && cList.size() != 0) {
                        mCityList.addAll(cList);
                    }

                    // Starts a location lookup after the cities are stored; does nothing while an
                    // earlier lookup is still pending.
                    getLocationData();
                    updateListView();
                }

                if (isRefreshing) {
                    mContainerView.onRefreshComplete();
                }
            }
        }, "https://www.app.example/index.php" + GlobalInterface.CITYLIST, null);
    }

    @Override
    protected void onDestroy() {
        if (mLocationClient != null) {
            // Stops a lookup that is still pending so its listener cannot touch the header after
            // the screen is gone.
            mLocationClient.stop();
            mLocationClient = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onRefreshStateChanged(int refreshView, PullToRefreshBase refreshBase) {
        // Reloads only when the reported value is 1.
        if (refreshView == 1) {
            getCityListData(true);
        }
    }

    private void updateListView() {
        // Letters are assigned before sorting so that every entry carries one when the sort runs.
        filledData(mCityList);
        Collections.sort(mCityList, pinyinComparator);

        if (mAdapter == null) {
            // Created once over mCityList; later loads only notify it.
            mAdapter = new CityAdapter(mContext, mCityList, onItemClickListener);
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 为城市数据填充排序字母
     */
    private void filledData(List<CityEntity> data) {
        for (int i = 0; i < data.size(); i++) {
            // 汉字转换成拼音
            String pinyin = "";
            if ("" == null || "".equals("")) {
                pinyin = data.get(i).name;
            }

            // Takes the first character of the converted name and uppercases it. For example, a
            // result starting with "b" gives "B", while a digit or symbol falls through to "#".
            String sortString = characterParser.getSelling(pinyin).substring(0, 1).toUpperCase();

            // 正则表达式，判断首字母是否是英文字母
            if (sortString.matches("[A-Z]")) {
                data.get(i).sortKey = sortString.toUpperCase();
                data.get(i).sortName = sortString.toUpperCase();
            } else {
                data.get(i).sortName = "#";
                data.get(i).sortKey = "#";
            }
        }
    }

    ListViewItemListener onItemClickListener = new ListViewItemListener() {
        @Override
        public void onItemBtnClick(View convertview, int position) {
            Intent data = new Intent();
            // The position indexes mCityList in its sorted order, which is the order the adapter
            // shows.
            data.putExtra("city", (Serializable) mCityList.get(position));
            setResult(Activity.RESULT_OK, data);
            Log.e("城市名称", mCityList.get(position).name);
            finish();
        }

        @Override
        public void onItemBtnLongClick(View view, final int index) {
        }
    };


    /**
     * 定位自己的信息
     */
    private void getLocationData() {
        if (mLocationClient == null) {
            mLocationClient = ToolUtil.getLocation(mContext, new BDLocationListener() {
                @Override
                public void onReceiveLocation(BDLocation location) {
                    // A null location still shows the header row but leaves its city text and
                    // click handler unset.
                    if (location != null) {
                        mHeaderView.findViewById(R.id.location_addr).setVisibility(View.VISIBLE);
                        double lat = location.getLatitude();
                        double lon = location.getLongitude();
                        ((TextView) mHeaderView.findViewById(R.id.first_name)).setText("定位城市");

                        MapInfo mapInfo = new MapInfo();
                        mapInfo.setLat(String.valueOf(lat));
                        mapInfo.setLon(String.valueOf(lon));
                        // The located coordinates are stored as strings through Common.
                        Common.saveCurrentLocation(mContext, mapInfo);

                        final TextView locationCity = (TextView) (mHeaderView.findViewById(R.id.city_name));
                        final String locationCityName = location.getCity();
                        locationCity.setText(locationCityName);
                        locationCity.setBackgroundColor(Color.parseColor("#ffffff"));
                        locationCity.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                CityEntity cityEntity = null;
                                if (mCityList != null && mCityList.size() > 0) {
                                    for (int i = 0; i < mCityList.size(); i++) {
                                        // Matched by exact name against the located city. A
                                        // located city that is not in the list gives a toast and
                                        // keeps the screen open.
                                        if (mCityList.get(i).name.equals(locationCityName)) {
                                            cityEntity = mCityList.get(i);
                                            break;
                                        }
                                    }
                                }

                                if (cityEntity == null) {
                                    new XZToast(mContext, "当前城市还未开通");
                                } else {
                                    Intent data = new Intent();
                                    data.putExtra("city", cityEntity);
                                    setResult(Activity.RESULT_OK, data);
                                    finish();
                                }
                            }
                        });

                    } else {
                        mHeaderView.findViewById(R.id.location_addr).setVisibility(View.VISIBLE);
                    }

                    // Each lookup reports once and is then stopped, so a later successful list
                    // load can start a new one.
                    if (mLocationClient != null) {
                        mLocationClient.stop();
                        mLocationClient = null;
                    }
                }
            });
        }
    }
}
