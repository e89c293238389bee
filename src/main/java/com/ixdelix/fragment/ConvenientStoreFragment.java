/*
 * Hosts two tabs in a ViewPager, the convenience-store child fragment and the nearby-shop
 * fragment, under a header that highlights the current tab. The header also holds a cart button
 * with an item-count badge and a search button. Tab taps and page swipes both set currIndex and
 * call refreshTopItem, so the header stays in step with the pager. A receiver, registered in
 * onCreateView and unregistered in onDestroyView, reloads the cart count or clears it on logout.
 * The count is requested only for a logged-in user and is shown only while the first tab is
 * current.
 */
package com.ixdelix.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.ixdelix.LoginActivity;
import com.ixdelix.ParentFragment;
import com.ixdelix.R;
import com.ixdelix.activity.MyShopCarActivity;
import com.ixdelix.adapter.NewsFragmentPagerAdapter;
import com.ixdelix.entity.LifeTopMainItem;
import com.ixdelix.entity.ShopCartNumEntity;
import com.ixdelix.global.Common;
import com.ixdelix.global.GlobalInterface;
import com.ixdelix.widget.SearchShopDialog;
import com.cynora.framework.api.CallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConvenientStoreFragment extends ParentFragment implements
        View.OnClickListener {
    private View mView;
    private ViewPager mViewPager;

    private LinearLayout mShopCarBtn;

    // 单项布局
    private List<LinearLayout> topItemLayoutList = new ArrayList<LinearLayout>();
    // 单个TextView
    private List<TextView> topItemTvList = new ArrayList<TextView>();

    private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();
    private List<LifeTopMainItem> lifeTopList = new ArrayList<LifeTopMainItem>();

    private TextView mShopCartNumTv;

    private ImageView arrowImageView;
    private LinearLayout arrowLayout;

    // 当前页签的Index
    private int currIndex = 0;
    /**
     * Tab indices. They match the order in which initView fills the header lists and
     * initColumnItem fills lifeTopList.
     */
    private static final int COLUMN_FIRST = 0;
    private static final int COLUMN_SECOND = 1;
    /**
     * Last positive cart count; it is reset to 0 on logout or when the server reports no items.
     */
    private int shooCartNum = 0;
    /**
     * Kept so refreshTopItem can make it the arrow layout's click listener while the second tab is
     * shown, so it must implement View.OnClickListener.
     */
    private NearyShopFragment nearyShopFragment;

    public ConvenientStoreFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A new view and a new receiver registration are created on each call; onDestroyView
        // undoes the registration.
        mView = inflater.inflate(R.layout.convenient_store_fragment, container,
                false);
        registerBrocast();
        return mView;
    }

    @Override
    public void onDestroyView() {
        mContext.unregisterReceiver(refreshBrocastReceiver);
        super.onDestroyView();
    }

    @Override
    public void setupViews(View v) {
        super.setupViews(v);
        setTitleLayout(0, "便利店",
                R.drawable.search_icon_btn, R.color.new_top_title_color);
        mShopCarBtn = (LinearLayout) v.findViewById(R.id.shop_car_btn);
        mShopCarBtn.setOnClickListener(this);
        mShopCartNumTv = (TextView) v.findViewById(R.id.goods_count);
        initView(v);
    }

    private void registerBrocast() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.lovelife.intent.action.ACTION_REFRESH_SHOP_CART_NUM");
        intentFilter.addAction("com.lovelife.intent.action.ACTION_LOGIN_OUT");
        mContext.registerReceiver(refreshBrocastReceiver, intentFilter);
    }

    /**
     * A cart-refresh action reloads the count; a logout action zeroes it and hides the badge
     * without a request.
     */
    BroadcastReceiver refreshBrocastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.lovelife.intent.action.ACTION_REFRESH_SHOP_CART_NUM")) {
                getShopCartNum();
            } else if (action.equals("com.lovelife.intent.action.ACTION_LOGIN_OUT")) {
                shooCartNum = 0;
                mShopCartNumTv.setVisibility(View.GONE);
            }
        }

    };

    private void initView(View v) {

        // Cleared first so a repeated setup does not keep views from an earlier layout; index 0 is
        // the first tab and index 1 the second.
        if (topItemLayoutList.size() > 0) {
            topItemLayoutList.clear();
        }
        if (topItemTvList.size() > 0) {
            topItemTvList.clear();
        }

        TextView loveTopTxt = (TextView) v.findViewById(R.id.love_shop_tv);
        TextView acrossTopTxt = (TextView) v
                .findViewById(R.id.acorss_shop_tv);

        LinearLayout loveShopLv = (LinearLayout) v
                .findViewById(R.id.love_shop_lv);
        LinearLayout acrossShopLayout = (LinearLayout) v
                .findViewById(R.id.acorss_shop_layout);

        topItemLayoutList.add(loveShopLv);
        topItemLayoutList.add(acrossShopLayout);

        topItemTvList.add(loveTopTxt);
        topItemTvList.add(acrossTopTxt);

        loveTopTxt.setOnClickListener(this);
        acrossTopTxt.setOnClickListener(this);

        mViewPager = (ViewPager) v.findViewById(R.id.mViewPager);
        arrowLayout = (LinearLayout) v.findViewById(R.id.arrow_layout);
        arrowImageView = (ImageView) v.findViewById(R.id.accross_shop_arrow);

        // On the first column, passing false shows the right button and wires its clicks to
        // onClick; the badge follows shooCartNum, which is still 0 at this point.
        setVisibility(mRightBtn, COLUMN_FIRST, false);

        // Must run before initFragment, which builds the pager pages from lifeTopList.
        initColumnItem();

        initFragment();
        // The cart count is only requested when a user id is stored.
        if (!TextUtils.isEmpty(Common.getUid(mContext))) {
            getShopCartNum();
        }
    }

    /**
     * 初始化栏目项
     */
    private void initColumnItem() {
        // Creates new tab fragments each time. Index 1 is the nearby-shop fragment that is cast
        // and kept below.
        if (lifeTopList.size() > 0) {
            lifeTopList.clear();
        }
        lifeTopList
                .add(new LifeTopMainItem(new ConvenientStoreChildFragment()));
        lifeTopList
                .add(new LifeTopMainItem(new NearyShopFragment()));
        nearyShopFragment = (NearyShopFragment) lifeTopList.get(1).getmFragment();
    }

    /**
     * 初始化Fragemnt
     */
    private void initFragment() {
        mFragments.clear();
        int size = lifeTopList.size();
        for (int i = 0; i < size; i++) {
            mFragments.add(lifeTopList.get(i).getmFragment());
        }

        // The page list copies each tab's fragment in order, so pager positions match the header
        // indices.
        mViewPager.setCurrentItem(currIndex);
        NewsFragmentPagerAdapter mAdapter = new NewsFragmentPagerAdapter(
                getChildFragmentManager(), mFragments);

        mViewPager.setAdapter(mAdapter);
        mViewPager.setOnPageChangeListener(pageListener);
    }

    /**
     * Keeps the header in step when the user swipes between pages.
     */
    public ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            currIndex = position;
            mViewPager.setCurrentItem(currIndex);
            refreshTopItem(currIndex);

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Request errors are ignored, leaving the badge as it was. Example: cartcount "3" on the first
     * tab stores 3 and shows "3"; "0" hides the badge. On the second tab the badge is hidden and
     * shooCartNum is not changed.
     */
    private void getShopCartNum() {
        String uid = Common.getUid(mContext);
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", uid);
        String httpUrl = "https://www.shop.example/index.php" + GlobalInterface.GET_SHOP_CART_NUM;
        getData(new CallBack<JSONObject>() {
            @Override
            public void onError(VolleyError error) {
            }

            @Override
            public void onComplete(boolean isOkay, JSONObject object) {
                if (!isOkay)
                    return;
                ShopCartNumEntity entity = JSONObject.parseObject(
                        object.getString("data"), ShopCartNumEntity.class);
                if (entity != null && entity.cartcount != null) {
                    if (currIndex == COLUMN_FIRST) {
                        if (Integer.parseInt(entity.cartcount) > 0) {
                            shooCartNum = Integer.parseInt(entity.cartcount);
                            mShopCartNumTv.setVisibility(View.VISIBLE);
                            mShopCartNumTv.setText(entity.cartcount);
                        } else {
                            shooCartNum = 0;
                            mShopCartNumTv.setVisibility(View.GONE);
                        }
                    } else {
                        mShopCartNumTv.setVisibility(View.GONE);
                    }
                } else {
                    mShopCartNumTv.setVisibility(View.GONE);
                }
            }
        }, httpUrl, params);
    }

    /**
     * 刷新引用得布局
     *
     * @param currentIndex
     */
    private void refreshTopItem(int currentIndex) {
        // Example with currentIndex 1: the second header gets the selected background and green
        // text, the first goes transparent and grey, and the arrow layout forwards its clicks to
        // nearyShopFragment.
        int chooseSize = topItemLayoutList.size();
        for (int i = 0; i < chooseSize; i++) {
            if (currentIndex == i) {
                topItemLayoutList.get(i).setBackgroundResource(
                        R.drawable.artical_selected_bg);
            } else {
                topItemLayoutList.get(i).setBackgroundResource(
                        R.color.transparent);
            }
            // The header layouts receive their click listeners here, on every refresh.
            topItemLayoutList.get(i).setOnClickListener(this);
        }
        for (int j = 0; j < topItemTvList.size(); j++) {
            if (currentIndex == j) {
                topItemTvList.get(j).setTextColor(Color.parseColor("#1e902b"));
            } else {
                topItemTvList.get(j).setTextColor(Color.parseColor("#636363"));
            }
        }
        // The arrow layout is clickable only while the second tab is current.
        if (COLUMN_SECOND == currentIndex) {
            arrowLayout.setClickable(true);
            arrowLayout.setOnClickListener(nearyShopFragment);
        } else {
            arrowLayout.setClickable(false);
        }

    }

    /**
     * The meaning of visible depends on the column: on the first column, false shows the button;
     * on the second, true shows it. Any other index hides both the button and the badge.
     */
    private void setVisibility(ImageView v, int currIndex, boolean visible) {
        if (currIndex == COLUMN_FIRST) {
            if (shooCartNum > 0) {
                mShopCartNumTv.setVisibility(View.VISIBLE);
            } else {
                mShopCartNumTv.setVisibility(View.GONE);
            }
            if (visible) {
                v.setVisibility(View.GONE);
            } else {
                v.setVisibility(View.VISIBLE);
                v.setOnClickListener(this);
            }
        } else if (COLUMN_SECOND == currIndex) {
            mShopCartNumTv.setVisibility(View.GONE);
            if (visible) {
                v.setVisibility(View.VISIBLE);
            } else {
                v.setVisibility(View.GONE);
            }
        } else {
            v.setVisibility(View.GONE);
            mShopCartNumTv.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // The header text and the header layout of each tab share one branch, so tapping either
        // one switches the page.
        switch (v.getId()) {
            case R.id.love_shop_tv:
            case R.id.love_shop_lv:
                currIndex = 0;
                refreshTopItem(currIndex);
                mViewPager.setCurrentItem(currIndex);
                break;
            case R.id.acorss_shop_tv:
            case R.id.acorss_shop_layout:
                currIndex = 1;
                refreshTopItem(currIndex);
                mViewPager.setCurrentItem(currIndex);
                break;
            case R.id.shop_car_btn:
                // Without a stored user id, the cart button opens the login screen instead of the
                // cart.
                if (TextUtils.isEmpty(Common.getUid(mContext))) {
                    Intent intent = new Intent();
                    intent.setClass(mContext, LoginActivity.class);
                    mContext.startActivity(intent);
                } else {
                    Intent intent = new Intent();
                    intent.setClass(mContext, MyShopCarActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.right_btn:
                // Opens the search dialog; its finish callback does nothing.
                SearchShopDialog dialog = new SearchShopDialog(mContext, 1,
                        new SearchShopDialog.OnFinishClick() {
                            @Override
                            public void onFinishListener() {
                            }
                        }, 1);
                dialog.show();
                break;
            default:
                break;
        }
    }

}
