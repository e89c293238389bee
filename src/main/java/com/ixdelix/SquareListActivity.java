/*
 * Shows a paged grid of square posts with four filter tabs, pull-to-refresh and load-more. Each
 * load goes through getSquareList, which builds request parameters from type, currPage and either
 * the device location or a point picked on the map, then hands the response to showData. The state
 * field tells showData whether to build a new adapter, refresh it after a reload, or refresh it
 * after appending a page. It also tells onLoadFailed which indicator to stop and whether to step
 * currPage back. A one-shot AMap location client fills the same-city coordinates and then triggers
 * another load. Tab taps, map picks and UpdateFriednCircle events all end in refreshData.
 */
package com.ixdelix;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.PoiItem;
import com.android.volley.VolleyError;
import com.ixdelix.activity.MapActivity;
import com.ixdelix.entity.ImageEnity;
import com.ixdelix.entity.MapInfo;
import com.ixdelix.entity.SquareEnity;
import com.ixdelix.event.UpdateFriednCircle;
import com.ixdelix.global.Common;
import com.ixdelix.global.FeatureFunction;
import com.ixdelix.global.GlobalInterface;
import com.ixdelix.util.GlideUtils;
import com.ixdelix.widget.CircleImageView;
import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.cynora.framework.api.CallBack;
import com.cynora.framework.view.XZToast;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SquareListActivity extends IndexActivity {
    GridView gridview;
    MaterialRefreshLayout mRefreshLaout;

    private TextView tv_one, tv_two, tv_three;
    private View line_one, line_two, line_location, line_three;
    private ImageView iv_location;
    private List<SquareEnity> mList = new ArrayList<>();
    private CommonAdapter<SquareEnity> mAdapter;
    /**
     * The server's pageInfo overwrites currPage and totalPage after each load, and load-more runs
     * only while currPage is below totalPage.
     */
    private int currPage = 1, totalPage = 1, pageSize = 20;
    /**
     * How the next response is applied: NORMAL builds the adapter, REFREH reloads page one into
     * it, and MORE appends a page.
     */
    private final static int STATE_NORMAL = 0, STATE_REFREH = 1, STATE_MORE = 2;
    private int state = STATE_NORMAL;
    /**
     * Null whenever no lookup is running; the listener nulls it after every callback, and
     * getSquareList checks it before starting a new one.
     */
    public AMapLocationClient mLocationClient = null;
    public AMapLocationClientOption mLocationOption = null;
    /**
     * The last device fix, used by the same-city tab (type 2).
     */
    private String loactionLat, loactionLng, loactionCity;
    /**
     * The point picked on the map, used by type 3.
     */
    private String lat, lng, city;
    /**
     * 1 is the all tab, 2 same city, 3 the map-picked location, and 4 the third tab.
     */
    private int type = 1;

    private static final int RESQUEST_CODE_MAP = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_square_list);
        // Paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public void setupViews() {
        gridview = (GridView) findViewById(R.id.gridview);
        mRefreshLaout = (MaterialRefreshLayout) findViewById(R.id.refresh_view);
        tv_one = (TextView) findViewById(R.id.tv_one);
        line_one = findViewById(R.id.line_one);
        tv_two = (TextView) findViewById(R.id.tv_two);
        iv_location = (ImageView) findViewById(R.id.iv_location);
        line_two = findViewById(R.id.line_two);
        line_location = findViewById(R.id.line_location);
        tv_three = (TextView) findViewById(R.id.tv_three);
        line_three = findViewById(R.id.line_three);

        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.ll_one).setOnClickListener(this);
        findViewById(R.id.ll_two).setOnClickListener(this);
        findViewById(R.id.ll_location).setOnClickListener(this);
        findViewById(R.id.ll_three).setOnClickListener(this);
        findViewById(R.id.iv_right).setOnClickListener(this);
        findViewById(R.id.iv_search).setOnClickListener(this);
        initRefreshLayout();
        // The first page is requested at once with type 1, without waiting for the location; the
        // location callback then loads again.
        state = STATE_NORMAL;
        currPage = 1;
        getLocation();
        getSquareList();
    }

    public void getLocation() {
        mLocationClient = new AMapLocationClient(mContext);
        // 设置定位监听
        mLocationClient.setLocationListener(mLocationListener);
        mLocationOption = new AMapLocationClientOption();
        // 设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        mLocationClient.setLocationOption(mLocationOption);
        mLocationOption.setOnceLocation(true);
        // With the once option set, a single callback is expected, after which the listener
        // destroys the client.
        mLocationClient.startLocation();
    }

    //声明定位回调监听器
    public AMapLocationListener mLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            // A null location or a non-zero error code leaves the stored coordinates unchanged.
            if (amapLocation != null) {
                if (amapLocation.getErrorCode() == 0) {
                    loactionLat = amapLocation.getLatitude() + "";
                    loactionLng = amapLocation.getLongitude() + "";
                    loactionCity = amapLocation.getCity();
                    tv_two.setText(loactionCity);
                    // Reloads with the current type and state, so on the all tab this fetches the
                    // same page again.
                    getSquareList();
                } else {
                    Log.e("AmapError", "location Error, ErrCode:"
                            + amapLocation.getErrorCode() + ", errInfo:"
                            + amapLocation.getErrorInfo());
                }
            }
            // Runs after every callback, errors included, so a later same-city request can start a
            // fresh lookup.
            mLocationClient.onDestroy();
            mLocationClient = null;
        }
    };

    public void getSquareList() {
        Map<String, String> map = new HashMap<>();
        map.put("uid", Common.getUid(mContext));
        map.put("token", Common.getToken(mContext));
        map.put("page", "" + currPage);
        // Type 1 sends "0"; types 2 and 3 send "1" plus lat, lng and city; any other type adds
        // none of these four.
        if (type == 1) {
            map.put("type", "0");
        } else if (type == 2) {
            // Without a fix, this starts a lookup if none is running, stops the indicator and
            // sends nothing; the fix callback then reloads.
            if (TextUtils.isEmpty(loactionLat)) {
                if (mLocationClient == null) {
                    getLocation();
                }
                onLoadFailed();
                return;
            }
            map.put("type", "1");
            map.put("lat", "" + loactionLat);//当前纬度
            map.put("lng", "" + loactionLng);//经度
            map.put("city", loactionCity);//当前城市
        } else if (type == 3) {
            map.put("type", "1");
            map.put("lat", "" + lat);//纬度
            map.put("lng", "" + lng);//经度
            map.put("city", city);//城市
        }
        showProgressDialog();
        getData(new CallBack<JSONObject>() {
            @Override
            public void onError(VolleyError error) {
                hideProgressDialog();
                onLoadFailed();
            }

            @Override
            public void onComplete(boolean ret, JSONObject result) {
                hideProgressDialog();
                if (!ret) {
                    onLoadFailed();
                    return;
                }
                // The list is kept only when a page is being appended; a normal load or a refresh
                // replaces it.
                if (state != STATE_MORE) {
                    if (mList != null && mList.size() > 0) {
                        mList.clear();
                    }
                }
                // For example, if pageInfo returns page 2 and pageCount 5, further load-more calls
                // are allowed until currPage reaches 5.
                JSONObject pageObject = result.getJSONObject("pageInfo");
                if (pageObject != null) {
                    totalPage = pageObject.getIntValue("pageCount");
                    currPage = pageObject.getIntValue("page");
                }
                List<SquareEnity> tempList = JSONArray.parseArray(result.getString("data"), SquareEnity.class);
                if (tempList != null && tempList.size() > 0) {
                    mList.addAll(tempList);
                }
                showData();
            }
        }, "https://www.shop.example/index.php" + GlobalInterface.SQUARE_LIST, map);
    }

    /**
     * Undoes the increment from loadMoreData: a failed request for page 3 sets currPage back to 2,
     * so the next pull asks for page 3 again.
     */
    private void onLoadFailed() {
        if (state == STATE_MORE) {
            currPage -= 1;
            mRefreshLaout.finishRefreshLoadMore();
        } else {
            mRefreshLaout.finishRefresh();
        }
    }

    private void showData() {
        switch (state) {
            case STATE_NORMAL:
                // Each NORMAL load builds a new adapter and click listener over mList, replacing
                // the earlier ones.
                mAdapter = new CommonAdapter<SquareEnity>(mContext, R.layout.item_square_list_item, mList) {
                    @Override
                    protected void convert(ViewHolder holder, SquareEnity t, int position) {
                        CircleImageView iv_head = holder.getView(R.id.iv_head);
                        ImageView iv_pic = holder.getView(R.id.iv_pic);
                        String url = "", str = "";
                        List<ImageEnity> list = t.getImage();
                        // Only the first image is shown; with no images, both url and str stay
                        // empty.
                        if (list != null && list.size() > 0) {
                            url = list.get(0).getSmallUrl();
                            str = list.get(0).getFengmian();
                        }
                        // Videos show their cover image plus a play marker
                        if (FeatureFunction.isVideo(url)) {
                            GlideUtils.load(mContext, str, iv_pic);
                            holder.setVisible(R.id.iv_video, true);
                        } else {
                            GlideUtils.load(mContext, url, iv_pic);
                            holder.setVisible(R.id.iv_video, false);
                        }
                        GlideUtils.loadHead(mContext, t.getHead(), iv_head);
                        holder.setText(R.id.tv_name, t.getName());
                        holder.setText(R.id.tv_play_count, t.getBrowse_count());
                        holder.setText(R.id.tv_money, t.getReward_money());
                        holder.setText(R.id.tv_content, t.getContent());
                    }
                };
                gridview.setAdapter(mAdapter);
                gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Items without an id do not open the detail screen.
                        if (TextUtils.isEmpty(mList.get(position).getId())){
                            return;
                        }
                        Intent intent = new Intent(mContext, SquareDetailActivity.class);
                        intent.putExtra("sid", mList.get(position).getId());
                        startActivity(intent);
                    }
                });
                mRefreshLaout.finishRefresh();
                break;
            case STATE_REFREH:
                mAdapter.notifyDataSetChanged();
                mRefreshLaout.finishRefresh();
                break;
            case STATE_MORE:
                mAdapter.notifyDataSetChanged();
                mRefreshLaout.finishRefreshLoadMore();
                break;
        }
    }

    private void loadMoreData() {
        state = STATE_MORE;
        // The page number is raised before the request, and onLoadFailed lowers it again on
        // failure.
        currPage += 1;
        getSquareList();
    }

    private void refreshData() {
        state = STATE_REFREH;
        currPage = 1;
        // The REFREH and MORE branches of showData call notifyDataSetChanged on mAdapter, so until
        // the adapter exists a refresh must take the NORMAL path.
        if (mAdapter == null) {
            state = STATE_NORMAL;
        }
        getSquareList();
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
                // Once the last page is loaded, the pull only shows a no-more-data toast and
                // closes the indicator.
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
        // The keyboard is hidden on every click, before the view id is checked.
        hideKeyboard();
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_right:
                startActivity(new Intent(mContext, CircleFriednSendActivity.class).
                        putExtra("type", 1));
                break;
            case R.id.ll_location://位置
                // The picked point comes back in onActivityResult under RESQUEST_CODE_MAP.
                startActivityForResult(new Intent(this, MapActivity.class), RESQUEST_CODE_MAP);
                break;
            case R.id.ll_one://全部
                type = 1;
                setTop();
                break;
            case R.id.ll_two://同城
                type = 2;
                setTop();
                break;
            case R.id.ll_three:
                type = 4;
                setTop();
                break;
            case R.id.iv_search:
                startActivity(new Intent(mContext, SquareSearchActivity.class));
                break;
        }
    }

    /**
     * Highlights exactly one of the four tabs to match type, then reloads from page one.
     */
    private void setTop() {
        switch (type) {
            case 1:
                tv_one.setTextColor(Color.parseColor("#ffffffff"));
                line_one.setVisibility(View.VISIBLE);

                tv_two.setTextColor(Color.parseColor("#ff999999"));
                line_two.setVisibility(View.INVISIBLE);
                // The location tab swaps its icon instead of its text colour; only type 3 uses the
                // second icon.
                iv_location.setImageDrawable(mContext.getResources().getDrawable(R.drawable.location_one));
                line_location.setVisibility(View.INVISIBLE);

                tv_three.setTextColor(Color.parseColor("#ff999999"));
                line_three.setVisibility(View.INVISIBLE);
                break;
            case 2:
                tv_one.setTextColor(Color.parseColor("#ff999999"));
                line_one.setVisibility(View.INVISIBLE);
                tv_two.setTextColor(Color.parseColor("#ffffffff"));
                line_two.setVisibility(View.VISIBLE);
                iv_location.setImageDrawable(mContext.getResources().getDrawable(R.drawable.location_one));
                line_location.setVisibility(View.INVISIBLE);

                tv_three.setTextColor(Color.parseColor("#ff999999"));
                line_three.setVisibility(View.INVISIBLE);
                break;
            case 3:
                tv_one.setTextColor(Color.parseColor("#ff999999"));
                line_one.setVisibility(View.INVISIBLE);
                tv_two.setTextColor(Color.parseColor("#ff999999"));
                line_two.setVisibility(View.INVISIBLE);
                iv_location.setImageDrawable(mContext.getResources().getDrawable(R.drawable.location_two));
                line_location.setVisibility(View.VISIBLE);

                tv_three.setTextColor(Color.parseColor("#ff999999"));
                line_three.setVisibility(View.INVISIBLE);
                break;
            case 4:
                tv_one.setTextColor(Color.parseColor("#ff999999"));
                line_one.setVisibility(View.INVISIBLE);
                tv_two.setTextColor(Color.parseColor("#ff999999"));
                line_two.setVisibility(View.INVISIBLE);
                iv_location.setImageDrawable(mContext.getResources().getDrawable(R.drawable.location_one));
                line_location.setVisibility(View.INVISIBLE);

                tv_three.setTextColor(Color.parseColor("#ffffffff"));
                line_three.setVisibility(View.VISIBLE);
                break;
        }
        // Every tab change resets to page one through refreshData.
        refreshData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RESQUEST_CODE_MAP) {
            if (data != null && RESULT_OK == resultCode) {
                Bundle extras = data.getExtras();
                // A result with no extras is ignored without a toast.
                if (extras == null) {
                    return;
                }
                PoiItem poiItem = data.getParcelableExtra("locationInfo");
                if (poiItem == null) {
                    new XZToast(mContext, mContext.getResources().getString(R.string.get_location_failed));
                    return;
                }
                // Only the province, city, area, snippet and coordinates of the picked item are
                // copied; the fifth argument is left empty.
                MapInfo mapInfo = new MapInfo(poiItem.getProvinceName(), poiItem.getCityName(),
                        poiItem.getAdName(), poiItem.getSnippet(), "", poiItem.getLatLonPoint().getLatitude() + "",
                        poiItem.getLatLonPoint().getLongitude() + "");
                lat = mapInfo.getLat();
                lng = mapInfo.getLon();
                city = mapInfo.getCtiy();
                // A pick with an empty city keeps the current tab, even though lat and lng have
                // already been overwritten.
                if (!TextUtils.isEmpty(city)) {
                    type = 3;
                    setTop();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases a lookup that is still pending when the screen closes.
        if (mLocationClient != null) {
            mLocationClient.onDestroy();
            mLocationClient = null;
        }
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(UpdateFriednCircle updateFriednCircle) {
        refreshData();
    }
}
