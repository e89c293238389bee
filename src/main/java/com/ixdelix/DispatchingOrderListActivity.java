/*
 * Shows delivery orders in two swipeable tabs, pending and all, and offers a title-bar button that
 * clocks the courier in or out. setupViews reads the incoming work state, labels the right button
 * and calls initView. initView collects the two tab headers into parallel lists and then builds
 * the pager through initFragment. Tab clicks and page swipes both set currIndex and restyle the
 * headers through refreshTopItem. A right-button click calls logisticsWork; on success it flips
 * mIsWork, relabels the button and sends a broadcast.
 */
package com.ixdelix;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.ixdelix.adapter.NewsFragmentPagerAdapter;
import com.ixdelix.entity.AppState;
import com.ixdelix.entity.LifeTopMainItem;
import com.ixdelix.fragment.DispatchingOrderFragment;
import com.ixdelix.global.Common;
import com.ixdelix.global.GlobalInterface;
import com.cynora.framework.BaseFragmentActivity;
import com.cynora.framework.api.CallBack;
import com.cynora.framework.view.XZToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 配送中心列表
 */
public class DispatchingOrderListActivity extends BaseFragmentActivity {
    private ViewPager mViewPager;
    /**
     * Index of the selected page: 0 is pending, 1 is all. Tab clicks and onPageSelected keep it in
     * step with the pager.
     */
    private int currIndex = 0;//当前页卡编号
    // 头部二级栏目
    private List<LinearLayout> topItemLayoutList = new ArrayList<LinearLayout>();
    private List<TextView> topItemTvList = new ArrayList<TextView>();
    private LinearLayout loveShopLayout;
    private TextView loveShopTv;// 待配送
    private LinearLayout grabConpusLayout;
    private TextView grabConpusTv;// 全部
    /**
     * Pages handed to the adapter, copied in order from lifeTopList in initFragment.
     */
    private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();
    private List<LifeTopMainItem> lifeTopList = new ArrayList<LifeTopMainItem>();
    private int mType;
    /**
     * 0 means off duty, any other value means on duty. It drives the right button's label.
     */
    private int mIsWork;                    // 是否上班

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dispatching_list);
    }

    @Override
    public void setupViews() {
        // Defaults to 0 (off) when the extra is absent, which labels the button "上班".
        mIsWork = getIntent().getIntExtra("mIsWork", 0);
        // The right button shows the next action: 0 gives "上班", anything else gives "下班".
        setRightTextTitleContent(R.drawable.back_btn, mIsWork == 0 ? "上班" : "下班", "订单列表");
        RelativeLayout mRlLayout = (RelativeLayout) findViewById(R.id.title_layout);
        mRlLayout.setBackgroundResource(R.color.new_top_title_color);
        mRightTextBtn.setOnClickListener(this);
        initView();
        mType = 1;
    }

    private void initView() {
        // Clearing first keeps a repeated initView from adding the same header views twice.
        if (topItemLayoutList.size() > 0) {
            topItemLayoutList.clear();
        }

        if (topItemTvList.size() > 0) {
            topItemTvList.clear();
        }

        loveShopTv = (TextView) findViewById(R.id.love_shop_tv);
        grabConpusTv = (TextView) findViewById(R.id.grabConpus_tv);
        loveShopLayout = (LinearLayout) findViewById(R.id.pending_delivery_lv);
        grabConpusLayout = (LinearLayout) findViewById(R.id.all_lv);
        topItemLayoutList.add(loveShopLayout);
        topItemLayoutList.add(grabConpusLayout);
        topItemTvList.add(loveShopTv);
        topItemTvList.add(grabConpusTv);
        loveShopTv.setOnClickListener(this);
        grabConpusTv.setOnClickListener(this);

        mViewPager = (ViewPager) findViewById(R.id.mViewPager);
        initFragment();
    }

    private void initFragment() {
        mFragments.clear();
        //待配送
        Bundle loveShopBundle = new Bundle();
        DispatchingOrderFragment loveShopFragment = new DispatchingOrderFragment();
        // The pending tab's fragment receives argument "type" = 1, and the all tab's receives 0.
        loveShopBundle.putInt("type", 1);
        loveShopFragment.setArguments(loveShopBundle);
        LifeTopMainItem loveShop = new LifeTopMainItem(loveShopFragment);
        lifeTopList.add(loveShop);

        //全部
        DispatchingOrderFragment grabConpusFragment = new DispatchingOrderFragment();
        Bundle grabConpusBundle = new Bundle();
        grabConpusBundle.putInt("type", 0);
        grabConpusFragment.setArguments(grabConpusBundle);
        LifeTopMainItem grabConpus = new LifeTopMainItem(grabConpusFragment);
        lifeTopList.add(grabConpus);


        // Insertion order fixes the pages: pending becomes page 0 and all becomes page 1. This
        // matches the header lists.
        for (int i = 0; i < lifeTopList.size(); i++) {
            mFragments.add(lifeTopList.get(i).getmFragment());
        }

        mViewPager.setCurrentItem(currIndex);
        mViewPager.setCurrentItem(currIndex);
        NewsFragmentPagerAdapter adapter = new NewsFragmentPagerAdapter(
                getSupportFragmentManager(), mFragments);
        mViewPager.setAdapter(adapter);
        mViewPager.setOnPageChangeListener(pageListener);
    }

    /**
     * Created as a field initializer together with the instance, so it already exists when
     * initFragment registers it.
     */
    public ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int index) {
            // Records the page reached by swiping and restyles the headers to match.
            currIndex = index;
            mViewPager.setCurrentItem(currIndex);
            refreshTopItem(currIndex);
        }
    };

    /**
     * 更新头部二级栏目的显示
     */
    private void refreshTopItem(int selId) {
        // For selId 1, header 0 turns transparent with grey #636363 text, and header 1 gets the
        // selected background with green #1e902b text. An index outside 0–1 leaves every header
        // unselected.
        for (int i = 0; i < topItemLayoutList.size(); i++) {
            //选中
            if (selId == i) {
                topItemLayoutList.get(i).setBackgroundResource(R.drawable.artical_selected_bg);
            } else {
                topItemLayoutList.get(i).setBackgroundResource(R.color.transparent);
            }
        }
        for (int i = 0; i < topItemTvList.size(); i++) {
            //选中
            if (selId == i) {
                topItemTvList.get(i).setTextColor(Color.parseColor("#1e902b"));
            } else {
                topItemTvList.get(i).setTextColor(Color.parseColor("#636363"));
            }
        }
    }

    // 打卡
    private void logisticsWork() {
        String uid = Common.getUid(mContext);
        if (TextUtils.isEmpty(uid)) {
            new XZToast(mContext, "请登录");
            return;
        }

        HashMap<String, String> mMap = new HashMap<String, String>();
        mMap.put("uid", uid);
        // Sends mType as the request type. setupViews sets it to 1, and it is not reassigned
        // anywhere else here.
        mMap.put("type", String.valueOf(mType));
        showProgressDialog();
        getData(new CallBack<JSONObject>() {
                    @Override
                    public void onError(VolleyError mErrorMsg) {
                        hideProgressDialog();
                        new XZToast(mContext, mErrorMsg.errorMsg);
                    }

                    @Override
                    public void onComplete(boolean isSuccess, JSONObject mContentJO) {
                        hideProgressDialog();
                        if (!isSuccess)
                            return;
                        AppState appState = mContentJO.getObject("state",
                                AppState.class);
                        if (appState == null) {
                            new XZToast(mContext, "打卡失败");
                            return;
                        }
                        String erroMsg = appState.errorMsg;
                        // A non-empty server errorMsg is shown as it is and leaves the work state
                        // unchanged.
                        if (TextUtils.isEmpty(erroMsg)) {
                            if (appState.code == 0) {
                                erroMsg = "打卡成功";
                                // Flips the state and relabels the button with the next action, so
                                // going from off to on shows "下班".
                                if (mIsWork == 0) {
                                    mIsWork = 1;
                                    mRightTextBtn.setText("下班");
                                } else {
                                    mIsWork = 0;
                                    mRightTextBtn.setText("上班");
                                }
                                // Sent only after a successful clock-in or clock-out. Any receiver
                                // registered for this action is notified.
                                sendBroadcast(new Intent("com.xizuelife.intent.action.action_dispatchingorder"));
                            } else {
                                erroMsg = "打卡失败";
                            }
                        }
                        new XZToast(mContext, erroMsg);
                    }
                }, "https://www.service.example/index.php" + GlobalInterface.LOGISTICSWORK,
                mMap);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.leftlayout:
                finish();
                break;
            case R.id.love_shop_tv:
                // A tab click moves the pager and restyles the headers right away, without waiting
                // for onPageSelected.
                currIndex = 0;
                mViewPager.setCurrentItem(currIndex);
                refreshTopItem(currIndex);
                break;
            case R.id.grabConpus_tv:
                currIndex = 1;
                mViewPager.setCurrentItem(currIndex);
                refreshTopItem(currIndex);
                break;
            // The right title button is the clock-in/out control set up in setupViews.
            case R.id.right_text_btn:
                logisticsWork();
                break;
        }
    }
}
