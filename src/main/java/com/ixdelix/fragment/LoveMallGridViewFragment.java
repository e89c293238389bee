/*
 * Shows a shop screen with a left category menu and a one-column grid of the chosen category's
 * child items, topped by a banner carousel header. Setup either reuses a saved location or
 * requests a fresh one, then posts the coordinates to the server. The response fills
 * loveShopItemLists; category 0 drives the first banner and grid, and each menu click runs
 * refreshBannerUrl, initGridView, addHeadView and refreshGirdView for that position. One
 * background thread, started on the first addHeadView, posts the shared counter `what` to
 * viewHandler every five seconds until onDestroy sets isDestroyed.
 */
package com.ixdelix.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.ixdelix.ChangeCityListActivity;
import com.ixdelix.R;
import com.ixdelix.adapter.MenuListAdapter;
import com.ixdelix.adapter.ShopMallAdapter;
import com.ixdelix.adapter.ViewPagerAdapter;
import com.ixdelix.entity.LoveShopBanner;
import com.ixdelix.entity.LoveShopChild;
import com.ixdelix.entity.LoveShopItemList;
import com.ixdelix.entity.MapInfo;
import com.ixdelix.global.Common;
import com.ixdelix.global.GlobalInterface;
import com.ixdelix.global.ScreenUtils;
import com.ixdelix.listener.ListViewItemListener;
import com.ixdelix.widget.HeaderGridView;
import com.ixdelix.widget.ListViewForScrollView;
import com.ixdelix.widget.MyViewPager;
import com.ixdelix.widget.ViewPagerControl;
import com.cynora.framework.BaseFragment;
import com.cynora.framework.XZImageLoader;
import com.cynora.framework.api.CallBack;
import com.cynora.framework.util.ToolUtil;
import com.cynora.framework.view.XZToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class LoveMallGridViewFragment extends BaseFragment implements
        MyViewPager.onSimpleClickListener {

    /**
     * Kept across onCreateView calls so the same inflated layout and its state are reused instead
     * of inflated again.
     */
    private View mView;
    private RelativeLayout mImageLayout;
    private ScrollView leftScrollView;
    private ListViewForScrollView scrollListView;
    private HeaderGridView headerGridView;
    private MyViewPager myViewpager;
    private LinearLayout mLayoutCircle;
    /**
     * Null until the first addHeadView; once set, later calls only notify it and skip the one-time
     * carousel and thread setup.
     */
    ViewPagerAdapter pagerAdapter;
    private ShopMallAdapter gridAdapter;
    private ViewPagerControl viewPagerControl;
    private MenuListAdapter mLeftMenuAdapter;
    /**
     * Non-null only while a location request is pending; the callback and onDestroy stop it and
     * set it back to null.
     */
    LocationClient mLocationClient;

    /**
     * Categories from the server; a position here is the same position in the left menu, and
     * refreshBannerUrl and refreshGirdView index into it.
     */
    private ArrayList<LoveShopItemList> loveShopItemLists;

    /**
     * Banner height in pixels, the screen width scaled by the mImageWidth:mImageHeiht ratio.
     */
    private int mHeight;
    private int viewPagerCurrentIndex = 0;
    // 图片比例
    private int mImageWidth = 500;
    private int mImageHeiht = 160;
    // 第几页
    public int mPageIndxe = 0;

    private ImageView goTopImageView;

    /**
     * The same list object backs gridAdapter, so it is cleared and refilled in place on each
     * category change.
     */
    private ArrayList<LoveShopChild> loveShopChilds = new ArrayList<>();

    /**
     * The same list object is held by pagerAdapter and viewPagerControl, so it is refilled in
     * place and never replaced.
     */
    private ArrayList<LoveShopBanner> bannerUrl = new ArrayList<>();

    /**
     * Gates the auto-scroll loop: when false, the loop posts no page changes.
     */
    private boolean isContinue = true;

    /**
     * Volatile because the auto-scroll thread reads it while onDestroy writes it on the main
     * thread.
     */
    private volatile boolean isDestroyed = false;

    /**
     * Next banner index for the auto-scroll thread; initGridView replaces it with a fresh counter
     * at 0, and the thread reads the field on each pass, so it picks up the new counter.
     */
    private AtomicInteger what;

    private View mHeadView;

    /**
     * Both stay empty until a location is known; getDataFromServer sends coordinates only when
     * both are non-empty.
     */
    private String mLat = "";
    private String mLng = "";
    protected XZImageLoader mImageLoader;

    private int duration = 1000;

    private View bannerLine;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mImageLoader = new XZImageLoader(mContext, 0);
        // For example, a 1080 px wide screen gives 1080 / 500 * 160 = 345.6, cast down to 345.
        mHeight = (int) (ScreenUtils.getScreenWidth(mContext) / (float) mImageWidth * mImageHeiht);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A reused view may still be attached to the container from a previous view creation;
        // Android throws if a view that already has a parent is added again, so it is detached
        // first.
        if (mView != null) {
            ViewGroup vp = (ViewGroup) mView.getParent();
            if (vp != null) {
                vp.removeView(mView);
            }
        } else {
            mView = inflater.inflate(R.layout.love_mall_fragment_gridview,
                    container, false);
        }
        return mView;
    }

    private void getLocationData() {
        showProgressDialog();
        // Guard against starting a second request while one is pending.
        if (mLocationClient == null) {
            mLocationClient = ToolUtil.getLocation(mContext,
                    new BDLocationListener() {

                        @Override
                        public void onReceiveLocation(BDLocation location) {
                            // With no location, the city picker opens, but the fetch below still
                            // runs, without coordinates.
                            if (location == null) {
                                Intent intent = new Intent();
                                intent.setClass(mContext,
                                        ChangeCityListActivity.class);
                                startActivity(intent);
                            } else {
                                mLat = String.valueOf(location.getLatitude());
                                mLng = String.valueOf(location.getLongitude());
                                MapInfo info = new MapInfo();
                                info.setLat(String.valueOf(mLat));
                                info.setLon(String.valueOf(mLng));
                                Common.saveCurrentLocation(mContext, info);
                            }
                            // Stopping and clearing the client here lets a later getLocationData
                            // call start a new request.
                            if (mLocationClient != null) {
                                mLocationClient.stop();
                                mLocationClient = null;
                            }
                            // The dialog shown in getLocationData is hidden before the fetch,
                            // which may open its own.
                            hideProgressDialog();
                            getDataFromServer();
                        }
                    });
        }
    }

    @Override
    public void onDestroy() {
        if (mLocationClient != null) {
            mLocationClient.stop();
            mLocationClient = null;
        }
        // The flag ends the auto-scroll loop, and removing queued messages drops page switches
        // already posted for a pager that is going away.
        isDestroyed = true;
        viewHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @SuppressLint("InflateParams")
    @Override
    public void setupViews(View view) {
        super.setupViews(view);
        leftScrollView = (ScrollView) mView.findViewById(R.id.left_scrollView);
        scrollListView = (ListViewForScrollView) mView
                .findViewById(R.id.friend_left_menu);
        scrollListView.setCacheColorHint(0);
        scrollListView.setDivider(null);
        if (loveShopItemLists == null) {
            loveShopItemLists = new ArrayList<LoveShopItemList>();
        }
        // Built here but attached to the grid only in refreshGirdView, when the grid adapter is
        // first created.
        mHeadView = LayoutInflater.from(mContext).inflate(
                R.layout.fragment_head_view, null);
        mImageLayout = (RelativeLayout) mHeadView
                .findViewById(R.id.image_layout);
        // The header takes the full width and the ratio-derived height from onCreate.
        mImageLayout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, mHeight));
        mLayoutCircle = (LinearLayout) mHeadView
                .findViewById(R.id.circlelayout);
        myViewpager = (MyViewPager) mHeadView
                .findViewById(R.id.fragment_view_pager);
        MapInfo currentLocation = Common.getCurrentLocation(mContext);
        if (currentLocation != null) {
            mLat = currentLocation.getLat();
            mLng = currentLocation.getLon();

        }
        // A saved location lets the fetch start at once; otherwise the location callback starts
        // it.
        if (currentLocation == null) {
            getLocationData();
        } else {
            getDataFromServer();
        }
        initView();
    }

    private void initView() {
        headerGridView = (HeaderGridView) mView.findViewById(R.id.head_GridView);
        bannerLine = mView.findViewById(R.id.banner_line);
        goTopImageView = (ImageView) mView.findViewById(R.id.img_overlay);
        goTopImageView.setOnClickListener(this);
        // The go-to-top image appears once the first visible position is past 1 and hides again
        // near the top.
        headerGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                if (firstVisibleItem > 1) {
                    goTopImageView.setVisibility(View.VISIBLE);
                } else {
                    goTopImageView.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.img_overlay) {
            // The overlay image is the only view this click handler acts on.
            headerGridView.smoothScrollToPosition(0);
        }
    }

    /**
     * Resets carousel state for a new category: page 0 and a fresh counter, then the header and
     * grid are rebuilt. After the first call, addHeadView no longer reassigns isContinue, so this
     * true value stands.
     */
    private void initGridView(int pageIndex) {
        isContinue = true;
        mPageIndxe = 0;
        what = new AtomicInteger(0);
        addHeadView(pageIndex);

    }

    /**
     * 获取数据
     */
    private void getDataFromServer() {
        Map<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(mLat) && !TextUtils.isEmpty(mLng)) {
            params.put("lng", mLng);
            params.put("lat", mLat);
        }
        // Sent on every request, with or without coordinates.
        params.put("is_show_hot", "1");
        CallBack<JSONObject> json = new CallBack<JSONObject>() {

            @Override
            public void onError(VolleyError error) {
                // Errors dismiss the progress dialog and show the error text as a toast.
                hideProgressDialog();
                new XZToast(mContext, error.errorMsg);
            }

            @Override
            public void onComplete(boolean success, JSONObject json) {
                hideProgressDialog();
                // A failed response leaves the current lists and views unchanged.
                if (!success) {
                    return;
                }
                List<LoveShopItemList> dataList = JSONObject.parseArray(
                        json.getString("data"), LoveShopItemList.class);
                // Cleared in place so the old categories never mix with the new response.
                if (loveShopItemLists != null && loveShopItemLists.size() > 0) {
                    loveShopItemLists.clear();
                }
                if (dataList != null && dataList.size() > 0) {
                    loveShopItemLists.addAll(dataList);
                }
                // The first category drives the initial banner and grid. This reads index 0 of
                // loveShopItemLists, so it runs only when the response holds at least one category.
                if (loveShopItemLists.size() > 0) {
                    refreshBannerUrl(0);
                }
                // Runs even for an empty response, building a new menu adapter over the current
                // list each time.
                initLeftMenu();
            }
        };
        getData(json, "https://www.mall.example/index.php" + GlobalInterface.LOVE_SHOP_MAIN,
                params);
    }

    private void addHeadView(int index) {
        // A category without banners hides the whole header and its divider line.
        if (bannerUrl == null || bannerUrl.size() == 0) {
            mHeadView.setVisibility(View.GONE);
            bannerLine.setVisibility(View.GONE);
        } else {
            mHeadView.setVisibility(View.VISIBLE);
            bannerLine.setVisibility(View.VISIBLE);
        }
        // The first call sets up the adapter, click and page listeners, control and thread; later
        // calls reuse them and only refresh the adapter.
        if (pagerAdapter == null) {
            pagerAdapter = new ViewPagerAdapter(mContext, bannerUrl);
            myViewpager.setAdapter(pagerAdapter);
            myViewpager.setOnSimpleClickListener(this);
            myViewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageSelected(int position) {
                    // A manual swipe moves the highlighted dot and sets the counter, so
                    // auto-scroll continues from the user's page.
                    mPageIndxe = position;
                    myViewpager.setCurrentItem(mPageIndxe);
                    what.getAndSet(position);
                    showCircle(bannerUrl.size());
                }

                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {

                }

                @Override
                public void onPageScrollStateChanged(int arg0) {
                }
            });

            viewPagerControl = new ViewPagerControl(myViewpager, bannerUrl);
            viewPagerControl.initViewPager();

            isContinue = viewPagerControl.isContinue();
            // Each pass posts the current index to viewHandler, then whatOption advances the
            // counter and waits five seconds. The loop ends only when isDestroyed becomes true.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    while (!isDestroyed) {
                        if (isContinue) {
                            viewHandler.sendEmptyMessage(what.get());
                            whatOption();
                        }
                    }
                }
            }).start();

        } else {
            pagerAdapter.notifyDataSetChanged();
        }

        // viewPagerCurrentIndex is never changed here, so each category change shows page 0.
        myViewpager.setCurrentItem(viewPagerCurrentIndex);
        showCircle(bannerUrl.size());

        // The grid refresh needs index to be a valid position in loveShopItemLists.
        refreshGirdView(index);
    }

    /**
     * 在handler中将viewpager切换到消息指定的页面
     */
    @SuppressLint("HandlerLeak")
    private final Handler viewHandler = new Handler() {
        // The page index travels in msg.what. The handler is bound to the looper of the thread
        // that created the fragment, so page changes run there and not on the background thread.
        @Override
        public void handleMessage(Message msg) {

            myViewpager.setCurrentItem(msg.what);
            super.handleMessage(msg);
        }

    };

    /**
     * 延时
     */
    private void whatOption() {
        // For example, with 3 banners a counter at 2 becomes 3, which is past index 2, so it wraps
        // to 0. With no banners the bound is -1 and every step wraps to 0.
        what.incrementAndGet();
        // Past the last index, the counter wraps back to 0.
        if (what.get() > (bannerUrl.size() - 1)) {
            what.set(0);
        }
        try {
            // Five-second pause between automatic page changes; an interruption only ends the
            // sleep early.
            Thread.sleep(5 * 1000);
        } catch (InterruptedException e) {
        }
    }

    /**
     * 显示轮播条目
     *
     * @param count
     */
    private void showCircle(int count) {
        // Dots are rebuilt on every call; a count of 0 leaves the row empty.
        mLayoutCircle.removeAllViews();
        for (int i = 0; i < count; i++) {
            ImageView img = new ImageView(mContext);

            if (mPageIndxe == i) {
                img.setImageResource(R.drawable.main_circle_d);
            } else {
                img.setImageResource(R.drawable.main_circle_n);
            }

            img.setPadding(0, 0, 10, 0);
            mLayoutCircle.addView(img);

        }
    }

    private void refreshGirdView(int pageIndex) {
        // One column here; how items are laid out within a row is left to gridAdapter.
        headerGridView.setNumColumns(1);
        if (loveShopChilds != null && loveShopChilds.size() > 0) {
            loveShopChilds.clear();
        }
        // pageIndex must be a valid position in loveShopItemLists, or get throws.
        if (loveShopItemLists.get(pageIndex).getChild() != null
                && loveShopItemLists.get(pageIndex).getChild().size() > 0) {
            loveShopChilds.addAll(loveShopItemLists.get(pageIndex).getChild());
        }
        // The header is added only together with the first adapter, so later refreshes never add
        // it twice.
        if (gridAdapter == null) {
            headerGridView.addHeaderView(mHeadView);
            gridAdapter = new ShopMallAdapter(mContext, pageIndex,
                    loveShopChilds);
            // Categories with is_hot equal to 1 set the adapter's number to 2; all others set it
            // to 3.
            if (loveShopItemLists.get(pageIndex).is_hot == 1) {
                gridAdapter.setNum(2);
            } else {
                gridAdapter.setNum(3);
            }
            gridAdapter.setCateType("1");
            headerGridView.setAdapter(gridAdapter);
        } else {
            // Later refreshes reuse the adapter and only update its page index, number and type
            // before notifying it.
            gridAdapter.setPageIndex(pageIndex);
            if (loveShopItemLists.get(pageIndex).is_hot == 1) {
                gridAdapter.setNum(2);
            } else {
                gridAdapter.setNum(3);
            }
            gridAdapter.setCateType("1");
            gridAdapter.notifyDataSetChanged();
        }
    }

    // 更换轮播图
    private void refreshBannerUrl(int index) {
        // index must be a valid category position; the banners are copied into the shared list
        // before the grid is rebuilt.
        if (bannerUrl != null && bannerUrl.size() > 0) {
            bannerUrl.clear();
        }
        if (loveShopItemLists.get(index).getAd() != null
                && loveShopItemLists.get(index).getAd().size() > 0) {
            bannerUrl.addAll(loveShopItemLists.get(index).getAd());
        }
        initGridView(index);

    }

    /**
     * 初始化左侧菜单
     */
    private void initLeftMenu() {
        // Each call makes a new adapter over the shared category list.
        mLeftMenuAdapter = new MenuListAdapter(mContext, loveShopItemLists, 0,
                new ListViewItemListener() {

                    @Override
                    public void onItemBtnLongClick(View v, int position) {

                    }

                    @Override
                    public void onItemBtnClick(View v, int position) {
                        // A menu click switches banner and grid to that category, then scrolls the
                        // grid back to its top.
                        refreshBannerUrl(position);
                        headerGridView.smoothScrollToPosition(0);
                    }
                });
        scrollListView.setAdapter(mLeftMenuAdapter);
    }

    /**
     * Banner clicks are received here but do nothing.
     */
    @Override
    public void setOnSimpleClickListenr(int position) {

    }

}
