/*
 * Shows two tabs, "未创建" and "创建", over a ViewPager with one fragment per tab, plus three
 * checkboxes of which only one stays checked. setupViews must call initView first, because
 * setChangelView and initFragment use the views it binds. setChangelView builds mChannelList, the
 * tab text views and the checkbox list. initFragment turns the same list into pages. A tab click
 * moves the pager, and pageListener marks the matching tab selected, which keeps the two in step.
 */
package com.ixdelix.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdelix.R;
import com.ixdelix.adapter.NewsFragmentPagerAdapter;
import com.ixdelix.entity.ChannelItem;
import com.ixdelix.fragment.GoodsManagerCreatedFragment;
import com.ixdelix.fragment.GoodsManagerNotCreateFragment;
import com.ixdelix.widget.AutoHeightViewPager;
import com.cynora.framework.BaseFragmentActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 申请成为商品管理人员
 */
public class ApplyToBeGoodsManagerActivity extends BaseFragmentActivity {
	private LinearLayout contentLayout;
	private AutoHeightViewPager mViewPager;
	/**
	 * Filled in mChannelList order, so page index equals tab index.
	 */
	private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();
	private ArrayList<ChannelItem> mChannelList = new ArrayList<ChannelItem>();
	/**
	 * Tab shown as selected when the tabs are built; updated on every page change.
	 */
	private int mColumnSelectIndex = 0;
	private CheckBox villageCheckBox,schoolCheckBox,officeCheckBox;
	/**
	 * 0 village, 1 school, 2 office, matching the order of topCheckList.
	 */
	private int checkedIndex;
	private List<CheckBox> topCheckList = new ArrayList<CheckBox>();
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.apply_to_be_goods_managfer);
	
	}

	@Override
	public void setupViews() {
		initView();
		setChangelView();
		initFragment();
	}
	
	private void initView() {
		contentLayout = (LinearLayout) findViewById(R.id.content_layout);
		mViewPager=(AutoHeightViewPager)findViewById(R.id.mViewPager);
		
		findViewById(R.id.left_layout).setOnClickListener(this);
		villageCheckBox = (CheckBox) findViewById(R.id.village_checkBox);
		schoolCheckBox = (CheckBox) findViewById(R.id.school_checkBox);
		officeCheckBox = (CheckBox) findViewById(R.id.office_checkBox);
		villageCheckBox.setOnClickListener(this);
		schoolCheckBox.setOnClickListener(this);
		officeCheckBox.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.village_checkBox:
			checkedIndex = 0;
			switchCheckBox(checkedIndex);
			break;
		case R.id.school_checkBox:
			checkedIndex = 1;
			switchCheckBox(checkedIndex);
			break;
		case R.id.office_checkBox:
			checkedIndex = 2;
			switchCheckBox(checkedIndex);
			break;
		case R.id.left_layout:
			finish();
			break;
		}
	}
	
	private void setChangelView() {
		initColumnData();
		initTabColumn();
		initTopCheckBox();
	}
	
	private void initTopCheckBox() {
		// Cleared first so a repeat call does not add the boxes twice; the add order defines the
		// indices used by switchCheckBox.
		topCheckList.clear();
		topCheckList.add(villageCheckBox);
		topCheckList.add(schoolCheckBox);
		topCheckList.add(officeCheckBox);
	}
	
	/**
	 * Checks only the box at index and unchecks the rest; for example, a school click passes 1 and
	 * unchecks village and office.
	 */
	private void switchCheckBox(int index) {
		for (int j = 0; j < topCheckList.size(); j++) {
			if (index == j) {
				topCheckList.get(j).setChecked(true);
			} else {
				topCheckList.get(j).setChecked(false);
			}
		}
	}

	/**
	 * 获取Column栏目 数据
	 * */
	private void initColumnData() {
		mChannelList.clear();
		// Each entry carries the fragment for its page, so list order sets both tab order and page
		// order.
		mChannelList.add(new ChannelItem("未创建", 1, 1, new GoodsManagerNotCreateFragment()));
		mChannelList.add(new ChannelItem("创建", 2, 0, new GoodsManagerCreatedFragment()));
	}
	/**
	 * 初始化column栏目项
	 */
	private void initTabColumn() {
		// Old tabs are removed so rebuilding does not duplicate them.
		contentLayout.removeAllViews();
		for (int i = 0; i <mChannelList.size(); i++) {
			// Weight 1 on every tab gives each an equal share of the row.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT,1);
			TextView columnTextView = new TextView(mContext);
			if (i==0) {
				columnTextView.setBackgroundResource(R.drawable.apply_to_goods_manager_bg);
			} else if(i==1){
				columnTextView.setBackgroundResource(R.drawable.apply_to_goods_manager_bg);
			}
			columnTextView.setGravity(Gravity.CENTER);
			columnTextView.setTextColor(getResources().getColor(R.color.more_deep_gray));
			columnTextView.setText(mChannelList.get(i).getName());
			// The view id equals the tab index.
			columnTextView.setId(i);
			columnTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.eight_tv));
			// Only the tab at mColumnSelectIndex, initially 0, starts selected.
			if (mColumnSelectIndex == i) {
				columnTextView.setSelected(true);
			}
			columnTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Finds the clicked tab by identity among the children and moves the pager to
					// its index; this loop's i shadows the outer one.
					for (int i = 0; i < contentLayout.getChildCount(); i++) {
						View child = contentLayout.getChildAt(i);
						if (child != v){
							child.setSelected(false);
						} else {
							child.setSelected(true);
							mViewPager.setCurrentItem(i);
						}
					}
				}
			});
			// Inserted at position i so child order matches mChannelList order.
			contentLayout.addView(columnTextView, i, params);
		}
	}
	
	/**
	 * 初始化 各频道 的Fragment
	 */
	private void initFragment() {
		
		mFragments.clear();//清空
		for (int i = 0; i < mChannelList.size(); i++) {
			Bundle data = new Bundle();
			data.putString("text", mChannelList.get(i).getName());
			data.putString("id", String.valueOf(mChannelList.get(i).getOrderId()));
			// Uses the fragment instance created in initColumnData, not a new one.
			Fragment newsFragment = mChannelList.get(i).getFragment();
			mFragments.add(newsFragment);
		}
		
		NewsFragmentPagerAdapter mAdapetr = new NewsFragmentPagerAdapter(getSupportFragmentManager(), mFragments);
		mViewPager.setAdapter(mAdapetr);
		mViewPager.setOnPageChangeListener(pageListener);
	}
	/**
	 * ViewPager切换监听方法
	 * */
	public ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrollStateChanged(int index) {
			
		}
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}
		@Override
		public void onPageSelected(int position) {
			// Records the page as the selected column and selects only the tab with the same
			// index; for example, position 1 highlights "创建".
			mViewPager.setCurrentItem(position);
			mColumnSelectIndex = position;
			for (int i = 0; i < contentLayout.getChildCount(); i++) {
				contentLayout.getChildAt(i).setSelected(i == position);
			}
		}
	};
}
