/*
 * Shows three ApplyToSellerFragment pages in a swipeable tab strip, one tab per kind of seller.
 * Each page gets a type of 1, 2 or 3 by position, plus a sendType copied from the launching
 * Intent's type extra, which is 0 when the extra is missing.
 */
package com.ixdelix;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.ixdelix.adapter.CommonPagerAdapter;
import com.ixdelix.fragment.ApplyToSellerFragment;
import com.ixdelix.widget.ParentViewPager;
import com.ixdelix.widget.SlidingTabLayout;
import com.cynora.framework.BaseFragment;
import com.cynora.framework.BaseFragmentActivity;

import java.util.ArrayList;
import java.util.List;

public class ApplyToSellerActivity extends BaseFragmentActivity {

    /**
     * Read once in setupViews and passed unchanged to every fragment as sendType.
     */
    private int mType;

    private SlidingTabLayout mTabs;
    private ParentViewPager mViewPager;
    private CommonPagerAdapter mPagerAdapter;
    private List<BaseFragment> frags;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.apply_to_seller);
    }

    @Override
    public void setupViews() {
        setTitleLayout("申请成为商家");

        mType = getIntent().getIntExtra("type", 0);

        mTabs = (SlidingTabLayout) findViewById(R.id.tabs);
        mViewPager = (ParentViewPager) findViewById(R.id.pager);

        initFragment();
    }

    /**
     * Builds the fragments before wiring the pager, because the adapter takes the finished list
     * and the tab strip reads its pages from the pager.
     */
    private void initFragment() {
        frags = new ArrayList<BaseFragment>();
        String[] tabs = {"商城商家", "周边商家", "便利店"};
        //商城商家
        ApplyToSellerFragment applyToSellerFragment1 = new ApplyToSellerFragment();
        applyToSellerFragment1.setTitle(tabs[0]);
        applyToSellerFragment1.setIconId(R.drawable.round_tab_page_res);
        Bundle bundle1 = new Bundle();
        // type numbers follow tab order: 1 for the first tab, 2 for the second, 3 for the third.
        bundle1.putInt("type", 1);
        bundle1.putInt("sendType", mType);
        applyToSellerFragment1.setArguments(bundle1);

        //周边商家
        ApplyToSellerFragment applyToSellerFragment2 = new ApplyToSellerFragment();
        applyToSellerFragment2.setTitle(tabs[1]);
        applyToSellerFragment2.setIconId(R.drawable.round_tab_page_res);
        Bundle bundle2 = new Bundle();
        bundle2.putInt("type", 2);
        bundle2.putInt("sendType", mType);
        applyToSellerFragment2.setArguments(bundle2);

        //便利店
        ApplyToSellerFragment applyToSellerFragment3 = new ApplyToSellerFragment();
        applyToSellerFragment3.setTitle(tabs[2]);
        applyToSellerFragment3.setIconId(R.drawable.round_tab_page_res);
        Bundle bundle3 = new Bundle();
        bundle3.putInt("type", 3);
        bundle3.putInt("sendType", mType);
        applyToSellerFragment3.setArguments(bundle3);

        frags.add(applyToSellerFragment1);
        frags.add(applyToSellerFragment2);
        frags.add(applyToSellerFragment3);

        mPagerAdapter = new CommonPagerAdapter(getSupportFragmentManager(), frags);
        mViewPager.setAdapter(mPagerAdapter);
        // A limit of 2 with three pages keeps every page alive while switching tabs, so their
        // state survives.
        mViewPager.setOffscreenPageLimit(2);
        mTabs.setCustomTabView(R.layout.findfragment_slidetab_layout, R.id.text, R.id.icon, R.id.find_fragment_item, 0);
        mTabs.setSelectedIndicatorColors(Color.parseColor("#ffffff"));
        mTabs.setViewPagerWithCenter(mViewPager);
        // Opens on the first tab.
        mViewPager.setCurrentItem(0);
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.leftlayout:
                finish();
                break;
        }
    }

    /**
     * Shows only a back icon; taps on the left layout reach onClick, which finishes the activity,
     * and the title bar is painted a fixed green.
     */
    public void setTitleLayout(String title) {
        setTitleContent(R.drawable.back_btn, 0, title);
        mLeftLayout.setOnClickListener(this);
        mTitleLayout.setBackgroundColor(Color.parseColor("#1FA66B"));
    }

    /**
     * Also routes the right button to onClick, which has no case for it apart from what
     * super.onClick does; the bar colour comes from a resource instead of the fixed green.
     */
    public void setTitleLayout(String title, int rightIconId) {
        setTitleContent(R.drawable.back_btn, rightIconId, title);
        mLeftLayout.setOnClickListener(this);
        mRightBtn.setOnClickListener(this);
        mTitleLayout.setBackgroundResource(R.color.new_top_title_color);
    }

}
