/*
 * Shows a two-column grid of goods for one category and reloads it from a server whenever the sort
 * tab, the brand, the search keyword, the pull-to-refresh state or a broadcast changes. Every
 * reload goes through getGoodsListData. It builds the query from the fields mLat, mLng, cateid,
 * mCateType, brandName and modeCode, plus the search box. It then either replaces or appends to
 * goodsLits, the list the grid adapter was built on. setupViews reads the category from the launch
 * extras and uses a stored location or asks the location client for one before the first fetch; it
 * also registers the refresh receiver that onDestroy unregisters.
 */
package com.ixdelix.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.ixdelix.ChangeCityListActivity;
import com.ixdelix.R;
import com.ixdelix.adapter.MallGoodsListAdapter;
import com.ixdelix.entity.GoodsBrandsEntity;
import com.ixdelix.entity.GoodsListEntity;
import com.ixdelix.entity.LoveShopChild;
import com.ixdelix.entity.MapInfo;
import com.ixdelix.global.Common;
import com.ixdelix.global.FeatureFunction;
import com.ixdelix.global.GlobalInterface;
import com.ixdelix.sortlist.ClearEditText;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.cynora.framework.BaseGridViewActivity;
import com.cynora.framework.api.CallBack;
import com.cynora.framework.util.ToolUtil;
import com.cynora.framework.view.XZToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * Description:商品列表activity，可按分类、品牌、关键字筛选并排序，默认排序值是1
 * </p>
 */
public class GoodsListActivity extends BaseGridViewActivity implements
        TextView.OnEditorActionListener,AdapterView.OnItemClickListener {

    /**
     * Sort codes sent as the "sort" request parameter. They are not the tab indices: for example
     * the nearby tab (index 1) sends 5 and the good-comment tab (index 2) sends 1.
     */
    private static final int ALL_COMMENT = 0;

    private static final int GOOD_COMMENT = 1;

    private static final int ORDER_NUMBER = 2;

    private static final int GOODS_INCREASE_PRICE = 3;

    /**
     * Also compared against the tab index in switchPriceBtn, where its value 4 matches the price
     * tab's position.
     */
    private static final int GOODS_DECREASE_PRICE = 4;

    private static final int NEARY_COMMENT = 5;

    private String cateid;

    private LoveShopChild shopChilds;

    private String mCateType;

    private LinearLayout leftLayout;

    private LinearLayout rightLayout;

    /**
     * Filled in initView in the order of top_layout_id, so index i here, in top_layout_id and in
     * topItemTvList all refer to the same tab.
     */
    private LinearLayout[] topLayouts = new LinearLayout[5];

    private int[] top_layout_id = {R.id.all_layout, R.id.neary_layout,
            R.id.good_comment_layout,
                R.id.Sales_volume_layout, R.id.price_layout};

    private ClearEditText searchEdt;

    private ImageView priceImageView;

    /**
     * Price direction: true after a toggle means ascending, false means descending. It is reset to
     * false whenever another tab is chosen.
     */
    private boolean isPriceSwitch = false;

    private ImageView goTopImageView;

    private TextView allTv,nearyTv, goodCommentTopTv, salseCountTopTv, priceTopTv;

    /**
     * setupViews resets this to a single "全部" entry, and getBrandsDataList appends server results
     * after it.
     */
    private List<GoodsBrandsEntity> goodsBrandsList = new ArrayList<GoodsBrandsEntity>();

    private List<TextView> topItemTvList = new ArrayList<TextView>();

    private String mLocationCity;

    /**
     * Coordinates kept as strings. They stay empty until a stored or freshly located position is
     * known, and are sent as they are even when empty.
     */
    String mLat = "";

    String mLng = "";

    private LocationClient mLocationClient;

    private MallGoodsListAdapter mMallGoodsListAdapter;

    /**
     * Shared with the grid adapter and cleared and refilled in place rather than replaced, so the
     * adapter always sees the current data.
     */
    private ArrayList<GoodsListEntity> goodsLits = new ArrayList<GoodsListEntity>();

    // 排序code
    private int modeCode = 1;

    /**
     * 品牌名称
     */
    private String brandName;

    /**
     * Broadcast action that makes an open list reload its first page with the current filters.
     */
    public final static String ACTION_REFRESH_GOODS_LIST = "com.lovelife.intent.action.ACTION_REFRESH_GOODS_LIST";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.goods_list);
    }

    //注册广播
    private void registerBrocast() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_REFRESH_GOODS_LIST);
        this.registerReceiver(refreshBrocastReceiver, intentFilter);
    }

    BroadcastReceiver refreshBrocastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Reloads with the current brand, sort and untrimmed search text, replacing the list
            // rather than appending to it.
            if (ACTION_REFRESH_GOODS_LIST.equals(action)) {
                String searchKey = searchEdt.getText().toString();
                getGoodsListData(false, mLat, mLng, cateid, mCateType, brandName,
                        searchKey, modeCode, "", false);
            }
        }
    };

    // 获取商品列表接口
    private void getGoodsListData(final boolean isLoadMore, String lat, String lng,
                                  String cateid, String cateType, String brand,
                                  String keywords, int sort,String shopcateid,boolean isInit) {

        // Without a category type no request is made and the toast is the only result. No progress
        // dialog has been shown at this point, so none needs hiding.
        if(TextUtils.isEmpty(cateType)){
            new XZToast(mContext,"请选择商品类别");
            return;
        }

        String uid = Common.getUid(mContext);

        Map<String, String> map = new HashMap<String, String>();

        if(!TextUtils.isEmpty(uid)){
            map.put("uid", uid);
        }

        // Latitude and longitude are always sent, even as empty strings. The other optional fields
        // are left out when they are empty.
        map.put("lat", lat);

        map.put("lng", lng);

        if(!TextUtils.isEmpty(cateid)){
            map.put("cateid", cateid);
        }

        map.put("catetype", cateType);

        if(!TextUtils.isEmpty(brand)){
            map.put("brand", brand);
        }

        if(!TextUtils.isEmpty(keywords)){
            map.put("keywords", keywords);
        }

        // A sort of 0 (ALL_COMMENT, the all tab) drops the parameter entirely. Sort 4 sends "4",
        // but sort 0 sends nothing.
        if(0!=sort){
            map.put("sort", String.valueOf(sort));
        }

        if(!TextUtils.isEmpty(shopcateid)){
            map.put("shopcateid", shopcateid);
        }

        showProgressDialog();

        // isLoadMore goes both to the base class and, as a final variable, into the callback,
        // where it decides between replacing and appending.
        getListData(isLoadMore, new CallBack<JSONObject>() {

            @Override
            public void onError(VolleyError arg0) {

                hideProgressDialog();

                if (mContainerView != null) {
                    mContainerView.onRefreshComplete();
                }

            }

            @Override
            public void onComplete(boolean isAutoLoad, JSONObject jsonObject) {

                hideProgressDialog();
                Log.e("loveLife::",jsonObject.toJSONString());

                // When the callback reports isAutoLoad as false, the response is ignored and
                // goodsLits stays as it was.
                if(!isAutoLoad){
                    return;
                }

                List<GoodsListEntity> goodsListData = JSONObject.parseArray(jsonObject.getString("data"),GoodsListEntity.class);

                // Example: a pull-down refresh (isLoadMore false) with 20 items shown and 10
                // returned leaves 10 items, while a pull-up load with the same numbers leaves 30.
                if(!isLoadMore&&goodsLits!=null&&goodsLits.size()>0){
                    goodsLits.clear();
                }

                if(goodsListData!=null&&goodsListData.size()>0){
                    goodsLits.addAll(goodsListData);
                }

                // The refresh header or footer is closed before the grid is updated.
                if (mContainerView != null) {
                    mContainerView.onRefreshComplete();
                }

                updateListView();
            }
        }, "https://shop.example/index.php" + GlobalInterface.LOVE_LIFE_GOODS_LIST, map);
    }

    // 品牌列表
    // param cateid string 分类ID
    protected void getBrandsDataList(String cateid) {

        Map<String, String> map = new HashMap<String, String>();

        map.put("cateid", cateid);

        // The category id comes from the argument, but the type always comes from mCateType.
        map.put("catetype", String.valueOf(mCateType));

        getData(new CallBack<JSONObject>() {

            @Override
            public void onError(VolleyError arg0) {
                hideProgressDialog();
            }

            @Override
            public void onComplete(boolean isAutoLoad, JSONObject jsonObject) {
                hideProgressDialog();

                if(!isAutoLoad){
                    return;
                }

                Log.e("loveLife::",jsonObject.toJSONString());

                List<GoodsBrandsEntity> goodsBrands = JSONArray.parseArray(jsonObject.getString("data"), GoodsBrandsEntity.class);

                // Results are appended after whatever the list already holds, such as the "全部"
                // entry added in setupViews.
                if(goodsBrands!=null){
                    goodsBrandsList.addAll(goodsBrands);
                }
            }
        }, "https://shop.example/index.php" + GlobalInterface.GET_GOODS_BRANDS, map);
    }

    private void getLocationData(final String cateid,final String catetype) {

        showProgressDialog("正在努力地获取数据");

        // A request starts only when no client exists. The callback stops the client and clears
        // this field, so each request delivers one fix and a later call can start a fresh one.
        if (mLocationClient == null) {
            mLocationClient = ToolUtil.getLocation(mContext,
                    new BDLocationListener() {

                        @Override
                        public void onReceiveLocation(BDLocation bdLocation) {

                            hideProgressDialog();

                            // With no location, the city chooser is opened instead and no list
                            // request is made.
                            if (bdLocation == null) {

                                Intent intent = new Intent();
                                intent.setClass(mContext, ChangeCityListActivity.class);
                                startActivity(intent);

                            } else {
                                mLat = String.valueOf(bdLocation.getLatitude());
                                mLng = String.valueOf(bdLocation.getLongitude());
                                mLocationCity = bdLocation.getCity();

                                Log.e("LoveLift::",mLat+"----weidu:"+mLng);

                                // The first fetch after locating uses no brand or keyword filter
                                // and the current sort code.
                                getGoodsListData(false, mLat, mLng, cateid, catetype,
                                        "", "", modeCode, "", true);
                            }

                            if (mLocationClient != null) {
                                mLocationClient.stop();
                                mLocationClient = null;
                            }
                        }
                    });
        }
    }

    @Override
    public void setupViews() {
        super.setupViews();

        // The launch intent must carry extras. "cateType" is needed for any list request to be
        // sent, and "cateid" for the initial fetch when a stored location exists.
        Bundle bundle = getIntent().getExtras();
        shopChilds = (LoveShopChild) bundle.getSerializable("shopChilds");
        cateid = bundle.getString("cateid");
        mCateType = bundle.getString("cateType");

        MapInfo mapInfo = Common.getCurrentLocation(mContext);
        if (null != mapInfo) {
            mLat = mapInfo.getLat();
            mLng = mapInfo.getLon();
        }

        initView();

        // The brand list is reset to one "全部" placeholder before any brands are added.
        if(goodsBrandsList.size()>0) {
            goodsBrandsList.clear();
        }

        GoodsBrandsEntity _goodsBrands = new GoodsBrandsEntity();
        _goodsBrands.brand = "全部";
        goodsBrandsList.add(_goodsBrands);

        // With no stored location, the first fetch waits for the location callback. Otherwise it
        // runs at once, but only if a category id was given.
        if(null == mapInfo) {
            getLocationData(cateid,mCateType);
        } else {
            if(!TextUtils.isEmpty(cateid)){
                getGoodsListData(false, mLat, mLng, cateid, mCateType,
                        "", "", modeCode, "", true);
            }
        }
        // Paired with the unregisterReceiver call in onDestroy.
        registerBrocast();
    }

    private void initView() {
        mGridView.setSelection(0);
        mGridView.setNumColumns(2);
        // Gaps of 2dp, converted to pixels for the current screen.
        mGridView.setHorizontalSpacing(FeatureFunction.dip2px(mContext, 2));
        mGridView.setVerticalSpacing(FeatureFunction.dip2px(mContext, 2));
        mContainerView.setOnRefreshListener(this);

        goTopImageView = (ImageView) findViewById(R.id.img_overlay);
        leftLayout = (LinearLayout) findViewById(R.id.left_layout);
        rightLayout = (LinearLayout) findViewById(R.id.right_layout);
        searchEdt = (ClearEditText) findViewById(R.id.goods_search_edt);
        priceImageView = (ImageView) findViewById(R.id.price_imageView);
        // The price arrow stays hidden until the price tab is selected.
        priceImageView.setVisibility(View.GONE);
        searchEdt.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchEdt.setSingleLine(true);
        searchEdt.setInputType(InputType.TYPE_CLASS_TEXT);
        searchEdt.setOnEditorActionListener(this);
        searchEdt.setOnClearClickLister(mOnClearClick);

        leftLayout.setOnClickListener(this);
        rightLayout.setOnClickListener(this);
        goTopImageView.setOnClickListener(this);

        //初始化顶部item
        allTv = (TextView) findViewById(R.id.allTv);
        nearyTv = (TextView) findViewById(R.id.nearyTv);
        goodCommentTopTv = (TextView) findViewById(R.id.good_commentTv);
        salseCountTopTv = (TextView) findViewById(R.id.sales_volumeTv);
        priceTopTv = (TextView) findViewById(R.id.priceTv);
        // Order must match top_layout_id, because switchPriceBtn colours these views by the same
        // index that switchTab uses for the layouts.
        topItemTvList.clear();
        topItemTvList.add(allTv);
        topItemTvList.add(nearyTv);
        topItemTvList.add(goodCommentTopTv);
        topItemTvList.add(salseCountTopTv);
        topItemTvList.add(priceTopTv);

        for (int i = 0; i < topLayouts.length; i++) {
            topLayouts[i] = (LinearLayout) findViewById(top_layout_id[i]);
            topLayouts[i].setOnClickListener(this);
        }

        mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

                // The go-to-top button appears once the first visible item is at position 2 or
                // later, and hides again near the top.
                if (firstVisibleItem > 1) {
                    goTopImageView.setVisibility(View.VISIBLE);
                } else {
                    goTopImageView.setVisibility(View.GONE);
                }
            }
        });
        this.mGridView.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        hideKeyboard();

        String searchKey;
        switch (v.getId()) {
            case R.id.left_layout:
                finish();
                break;
            case R.id.right_layout:
                // 跳到品牌筛选的页面
                Intent intent = new Intent(mContext, BrandMenuActivity.class);
                intent.putExtra("cateType", mCateType);
                intent.putExtra("catid", cateid);
                // Request code 102 is matched in onActivityResult, which reads the chosen brand
                // back.
                startActivityForResult(intent, 102);

                break;
            case R.id.all_layout:
                // Each sort tab sets its code, highlights itself, hides the price arrow and resets
                // the price toggle through switchPriceBtn, then reloads the first page.
                modeCode = ALL_COMMENT;

                switchTab(0);
                priceImageView.setVisibility(View.GONE);
                switchPriceBtn(0);

                searchKey = searchEdt.getText().toString().trim();
                getGoodsListData(false, mLat, mLng, cateid, mCateType,
                        brandName, searchKey, modeCode, "", false);
                break;
            case R.id.neary_layout:
                modeCode = NEARY_COMMENT;

                switchTab(1);
                priceImageView.setVisibility(View.GONE);
                switchPriceBtn(1);

                searchKey = searchEdt.getText().toString().trim();
                getGoodsListData(false, mLat, mLng, cateid, mCateType,
                        brandName, searchKey, modeCode, "", false);
                break;
            case R.id.good_comment_layout:
                modeCode = GOOD_COMMENT;

                switchTab(2);
                priceImageView.setVisibility(View.GONE);
                switchPriceBtn(2);

                searchKey = searchEdt.getText().toString().trim();
                getGoodsListData(false, mLat, mLng, cateid, mCateType,
                        brandName, searchKey, modeCode, "", false);
                break;
            case R.id.Sales_volume_layout:
                modeCode = ORDER_NUMBER;

                switchTab(3);
                priceImageView.setVisibility(View.GONE);
                switchPriceBtn(3);

                searchKey = searchEdt.getText().toString().trim();
                getGoodsListData(false, mLat, mLng, cateid, mCateType,
                        brandName, searchKey, modeCode, "", false);
                break;
            case R.id.price_layout:
                // The price tab sets no code here; switchPriceBtn(4) toggles the direction, sets
                // modeCode and triggers the reload itself.
                switchTab(4);
                priceImageView.setVisibility(View.VISIBLE);
                switchPriceBtn(4);
                break;
            case R.id.img_overlay:
                // Jumps back to the first grid item; the scroll listener then hides this button.
                mGridView.setSelection(0);
                break;
        }
    }

    /**
     * 切换顶部选中的标签
     */
    private void switchTab(int index) {
        // Scrolls the grid back to the first item before restyling the tabs.
        mGridView.setSelection(0);

        for (int i = 0; i < topLayouts.length; i++) {

            if (i == index) {
                topLayouts[i].setBackgroundResource(R.drawable.artical_selected_bg);
            } else {
                topLayouts[i].setBackgroundResource(R.color.transparent);
            }
        }
    }

    // 更新ListView
    private void updateListView() {
        // The adapter is created once, on the first handled response, around goodsLits. Later
        // responses only notify it of changes.
        if (mMallGoodsListAdapter != null) {
            mMallGoodsListAdapter.notifyDataSetChanged();
        } else {
            mMallGoodsListAdapter = new MallGoodsListAdapter(mContext, goodsLits);
            mGridView.setAdapter(mMallGoodsListAdapter);
        }
    }

    /**
     * 刷新
     *
     * @param state 刷新的状态 ，1为下拉刷新，2为上拉加载
     */
    @Override
    protected void onRefreshStateChanged(int state,PullToRefreshBase refreshView) {
        // The current sort code is carried into every pull refresh.
        pullRrefresh(state,modeCode);
    }

    private void pullRrefresh(int state, int mode) {
        String searchKey = searchEdt.getText().toString();

        // State 1 reloads the first page and state 2 appends the next one. Any other state sends
        // no request.
        if (state == 1) {
            // 下拉刷新
            getGoodsListData(false, mLat, mLng, cateid, mCateType,
                    brandName, searchKey, mode, "", false);
        } else if (state == 2) {
            // 上拉加载
            getGoodsListData(true, mLat, mLng, cateid, mCateType,
                    brandName, searchKey, mode, "", false);
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the keyboard's search action triggers a query; returning true marks that action as
        // handled.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            hideKeyboard();
            String searchKey = searchEdt.getText().toString();
            //关键字搜索
            getGoodsListData(false, mLat, mLng, cateid, mCateType,
                    brandName, searchKey, modeCode, "", false);
            return true;

        }
        return false;
    }

    private void switchPriceBtn(int i) {
        if (i == GOODS_DECREASE_PRICE) {
            // Trace: starting from false, the first price tap sets true and sends 3 (ascending),
            // and a second tap sets false and sends 4 (descending). Choosing any other tab resets
            // this to false, so the next price tap is ascending again.
            isPriceSwitch = !isPriceSwitch;

            String searchKey = searchEdt.getText().toString().trim();

            if (!isPriceSwitch) {
                // 价格降序
                modeCode = GOODS_DECREASE_PRICE;
                priceImageView.setImageResource(R.drawable.price_decrease);
                getGoodsListData(false, mLat, mLng, cateid, mCateType,
                        brandName, searchKey, modeCode, "", false);

            } else {
                // 价格升序
                modeCode = GOODS_INCREASE_PRICE;
                priceImageView.setImageResource(R.drawable.price_increace);
                getGoodsListData(false, mLat, mLng, cateid, mCateType,
                        brandName, searchKey, modeCode, "", false);

            }
        } else {
            isPriceSwitch = false;
        }

        // Colours the selected tab's text and greys the rest, using the argument as the tab
        // position.
        for (int index = 0; index < topItemTvList.size(); index++) {
            if (i == index) {
                topItemTvList.get(index).setTextColor((Color.parseColor("#1e902b")));
            } else {
                topItemTvList.get(index).setTextColor((Color.parseColor("#636363")));
            }
        }
    }

    ClearEditText.OnClearClick mOnClearClick = new ClearEditText.OnClearClick() {

        @Override
        public void onClearListener() {
            // Empties the box and reloads with an empty keyword, so the keywords parameter is
            // dropped from the request.
            searchEdt.setText("");
            getGoodsListData(false, mLat, mLng, cateid, mCateType, brandName,
                    "", modeCode, "", false);
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // position indexes goodsLits directly, which matches because the adapter was built on this
        // same list.
        String goodsId = goodsLits.get(position).id;
        Intent mIntent = new Intent();
        mIntent.putExtra("goodsId", goodsId);
        mIntent.setClass(mContext, GoodsDetailActivity.class);
        mContext.startActivity(mIntent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intentData) {
        super.onActivityResult(requestCode, resultCode, intentData);

        // Only a RESULT_OK reply from the brand menu is used. The chosen brand then stays in
        // effect for every later reload.
        if (requestCode == 102 && resultCode == RESULT_OK) {
            if (intentData == null)
                return;

            brandName = intentData.getStringExtra("brandName");
            String searchKey = searchEdt.getText().toString();
            getGoodsListData(false, mLat, mLng, cateid, mCateType,
                    brandName, searchKey, modeCode, "", false);

        }
    }

    @Override
    protected void onDestroy() {
        // A location request still in progress is stopped and released.
        if (mLocationClient != null) {
            mLocationClient.stop();
            mLocationClient = null;
        }
        super.onDestroy();

        // Undoes the registration made at the end of setupViews.
        if (refreshBrocastReceiver != null) {
            unregisterReceiver(refreshBrocastReceiver);
        }
    }
}
