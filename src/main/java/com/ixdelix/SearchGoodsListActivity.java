/*
 * Shows product search results as two swipeable pages, each a SearchGoodsFragment that gets the
 * same search text from the filter_content intent extra but a different searchtype value: 3 for
 * the first page and 2 for the second. setupViews styles the title bar and calls initView, which
 * collects the two tab headers, highlights the first one and then calls initFragment to build the
 * pages and attach the adapter and page listener. currIndex is the one selection state: swipes
 * update it through pageListener and taps update it through onClick. Both paths then call
 * refreshTopItem, so the header highlight follows the page on screen.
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
import com.ixdelix.fragment.SearchGoodsFragment;
import com.cynora.framework.BaseFragmentActivity;

import java.util.ArrayList;
import java.util.List;

public class SearchGoodsListActivity extends BaseFragmentActivity {

    private ViewPager mViewPager;
    /**
     * Tab header containers and, below, their text views, both kept in page order so that a list
     * index equals a page index in mFragments.
     */
    private List<LinearLayout> topItemLayoutList = new ArrayList<LinearLayout>();
    private List<TextView> topItemTvList = new ArrayList<TextView>();
    private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();
    /**
     * Index of the selected page, shared by swipe and tap handling; 0 is the first page.
     */
    private int currIndex = 0;

    private static final int COLUMN_FIRST = 0;
    private static final int COLUMN_SECOND = 1;
    private static final int COLUMN_THIRD = 2;

    private String mFilterContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_shop);
    }

    @Override
    public void setupViews() {
        setTitleContent(R.drawable.back_btn, 0, "搜索商品结果");
        // If the extra is absent this is null, and it is handed to both fragments as goodsname in
        // that state.
        mFilterContent = getIntent().getStringExtra("filter_content");
        mLeftLayout.setOnClickListener(this);
        mTitleLayout.setBackgroundColor(Color.parseColor("#1FA66B"));
        initView();
    }

    private void initView() {
        // Clearing first keeps each list at exactly two entries if initView runs again, so indexes
        // still line up with the two pages.
        if (topItemLayoutList.size() > 0)
            topItemLayoutList.clear();
        if (topItemTvList.size() > 0)
            topItemTvList.clear();
        TextView loveShopTv = (TextView) this.findViewById(R.id.love_shop_tv);
        loveShopTv.setText("便利店");
        TextView acrossShopTv = (TextView) this.findViewById(R.id.acorss_shop_tv);
        acrossShopTv.setText("周边");
        LinearLayout loveShopLayout = (LinearLayout) this.findViewById(R.id.love_shop_lv);
        LinearLayout acrossShopLayout = (LinearLayout) this.findViewById(R.id.acorss_shop_layout);
        topItemLayoutList.add(loveShopLayout);
        topItemLayoutList.add(acrossShopLayout);
        topItemTvList.add(loveShopTv);
        topItemTvList.add(acrossShopTv);
        loveShopTv.setOnClickListener(this);
        acrossShopTv.setOnClickListener(this);
        mViewPager = (ViewPager) this.findViewById(R.id.mViewPager);
        currIndex = COLUMN_FIRST;
        // The first tab is highlighted before the pages exist; initFragment reads currIndex but
        // does not change it.
        refreshTopItem(currIndex);
        initFragment();

    }

    private void initFragment() {
        mFragments.clear();
        SearchGoodsFragment lovefragment = new SearchGoodsFragment();
        Bundle bundle = new Bundle();
        // Page 0 searches with type 3 and page 1 with type 2, so this order must match the tab
        // order in topItemLayoutList.
        bundle.putInt("searchtype", 3);
        bundle.putString("goodsname", mFilterContent);
        lovefragment.setArguments(bundle);
        mFragments.add(lovefragment);

        SearchGoodsFragment acrossfragment = new SearchGoodsFragment();
        Bundle bundle2 = new Bundle();
        bundle2.putInt("searchtype", 2);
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
            // Storing the swiped-to position keeps later taps and highlight refreshes in step with
            // the visible page.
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
     * Styles the tab at index status as selected and every other tab as plain. For example, status
     * 1 gives tab 0 a transparent background and grey #636363 text, and gives tab 1 the selected
     * background and green #1e902b text.
     */
    private void refreshTopItem(int status) {
        for (int i = 0; i < topItemLayoutList.size(); i++) {
            if (status == i) {
                topItemLayoutList.get(i).setBackgroundResource(R.drawable.artical_selected_bg);
            } else {
                topItemLayoutList.get(i).setBackgroundResource(R.color.transparent);
            }
            // initView only gives the text views a listener, so setting one on each layout here
            // lets a tap anywhere on a tab reach the layout cases in onClick.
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
        // The layout and text view of a tab share a case, so either selects that tab: the
        // highlight is refreshed first and then the pager moves to the page. The leftlayout id
        // closes the activity.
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
