/*
 * Shows seller search results as two swipeable pages, each a SearchSellerFragment that gets the
 * filter_content intent extra as goodsname and an int under the key searhtype: 2 for the first
 * page and 3 for the second. setupViews styles the title bar and calls initView, which collects
 * the two tab headers and then builds the pages before highlighting the current tab. currIndex is
 * the one selection state, updated by pageListener on swipes and by onClick on taps. Each path
 * calls refreshTopItem, so the header styling follows the page on screen.
 */
package com.ixdelix;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdelix.adapter.NewsFragmentPagerAdapter;
import com.ixdelix.fragment.SearchSellerFragment;
import com.cynora.framework.BaseFragmentActivity;

import java.util.ArrayList;
import java.util.List;

public class SearchShopActivity extends BaseFragmentActivity {

    private ViewPager mViewPager;
    /**
     * Tab containers and their text views, stored in page order so that list index 0 and 1 match
     * pages 0 and 1 in mFragments.
     */
    private List<LinearLayout> topItemLayoutList = new ArrayList<LinearLayout>();
    private List<TextView> topItemTvList = new ArrayList<TextView>();
    private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();
    /**
     * initView does not reset this, so the first highlight uses this starting value of 0.
     */
    private int currIndex = 0;

    private static final int COLUMN_FIRST = 0;
    private static final int COLUMN_SECOND = 1;

    private String mFilterContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_shop);
    }

    @Override
    public void setupViews() {
        setTitleContent(R.drawable.back_btn, 0, "搜索商家结果");
        // A missing extra leaves this null, and it is passed to both fragments as goodsname in
        // that state.
        mFilterContent = getIntent().getStringExtra("filter_content");
        mLeftLayout.setOnClickListener(this);
        mTitleLayout.setBackgroundColor(Color.parseColor("#1FA66B"));
        initView();
    }

    private void initView() {
        // Clearing first keeps each list at two entries if initView runs again, so indexes keep
        // matching the pages.
        if (topItemLayoutList.size() > 0)
            topItemLayoutList.clear();
        if (topItemTvList.size() > 0)
            topItemTvList.clear();
        TextView loveShopTv = (TextView) this.findViewById(R.id.love_shop_tv);
        TextView acrossShopTv = (TextView) this.findViewById(R.id.acorss_shop_tv);
        // Only the second tab's label is set in code; the first keeps the text given by the
        // search_shop layout.
        acrossShopTv.setText("便利店");
        LinearLayout loveShopLayout = (LinearLayout) this.findViewById(R.id.love_shop_lv);
        LinearLayout acrossShopLayout = (LinearLayout) this.findViewById(R.id.acorss_shop_layout);
        topItemLayoutList.add(loveShopLayout);
        topItemLayoutList.add(acrossShopLayout);
        topItemTvList.add(loveShopTv);
        topItemTvList.add(acrossShopTv);
        loveShopTv.setOnClickListener(this);
        acrossShopTv.setOnClickListener(this);
        mViewPager = (ViewPager) this.findViewById(R.id.mViewPager);
        // Pages are built before refreshTopItem, which highlights index 0 on a first run.
        initFragment();
        refreshTopItem(currIndex);

    }

    private void initFragment() {
        mFragments.clear();
        SearchSellerFragment lovefragment = new SearchSellerFragment();
        Bundle bundle = new Bundle();
        // Page 0 uses type 2 and page 1 type 3, the reverse of the goods search screen; both are
        // keyed searhtype.
        bundle.putInt("searhtype", 2);
        bundle.putString("goodsname", mFilterContent);
        lovefragment.setArguments(bundle);
        mFragments.add(lovefragment);

        SearchSellerFragment acrossfragment = new SearchSellerFragment();
        Bundle bundle2 = new Bundle();
        bundle2.putInt("searhtype", 3);
        bundle2.putString("goodsname", mFilterContent);
        acrossfragment.setArguments(bundle2);
        mFragments.add(acrossfragment);
        /** 提前应该定位的位置 */
        mViewPager.setCurrentItem(currIndex);
        NewsFragmentPagerAdapter mAdapter = new NewsFragmentPagerAdapter(this.getSupportFragmentManager(), mFragments);
        mViewPager.setAdapter(mAdapter);
        mViewPager.setOnPageChangeListener(pageListener);
    }
    public ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            // Recording the swiped-to position keeps taps and highlights in step with the page on
            // screen.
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
     * Styles the tab at index status as selected and the others as plain. For example, status 0
     * gives tab 0 the selected background and green #1e902b text, and gives tab 1 a transparent
     * background and grey #636363 text.
     */
    private void refreshTopItem(int status) {
        for (int i = 0; i < topItemLayoutList.size(); i++) {
            if (status == i) {
                topItemLayoutList.get(i).setBackgroundResource(R.drawable.artical_selected_bg);
            } else {
                topItemLayoutList.get(i).setBackgroundResource(R.color.transparent);
            }
            // The text views got listeners in initView; adding them to the layouts here lets a tap
            // anywhere on a tab reach onClick.
            topItemLayoutList.get(i).setOnClickListener(this);
        }
        for (int i = 0; i < topItemTvList.size(); i++) {
            if (status == i) {
                topItemTvList.get(i).setTextColor(Color.parseColor("#1e902b"));
            } else {
                topItemTvList.get(i).setTextColor(Color.parseColor("#636363"));
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // A tab's layout and text share a case, so either one selects that page after refreshing
        // the highlight. The leftlayout id closes the activity.
        switch (v.getId()) {
            case R.id.love_shop_lv:
            case R.id.love_shop_tv:
                currIndex =  COLUMN_FIRST;
                refreshTopItem(currIndex);
                mViewPager.setCurrentItem(currIndex);
                break;
            case R.id.acorss_shop_layout:
            case R.id.acorss_shop_tv:
                currIndex = COLUMN_SECOND;
                refreshTopItem(currIndex);
                mViewPager.setCurrentItem(currIndex);
                break;
            case R.id.leftlayout:
                finish();
                break;
        }
    }
}
