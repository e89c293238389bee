/*
 * Shows goods reviews as four tabs (all, praise, middle, bad), each backed by its own
 * GoodsEnaluationFragment page in a ViewPager. onCreate sets up the title bar, finds each tab's
 * count and label views and wires the four tab layouts to onClick. It then fills lifeTopList and
 * copies its fragments into mFragments for NewsFragmentPagerAdapter. The selected tab lives in
 * currIndex, which changes on two paths: a tab tap sets it, recolors the headers and moves the
 * pager, while a swipe reaches onPageSelected, which sets it and recolors. Tab indexes 0 to 3
 * match the order in which the pages are added.
 */
package com.ixdelix.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdelix.R;
import com.ixdelix.adapter.NewsFragmentPagerAdapter;
import com.ixdelix.entity.LifeTopMainItem;
import com.ixdelix.fragment.GoodsEnaluationFragment;

import java.util.ArrayList;
import java.util.List;

public class GoodsEvaluationActivity extends FragmentActivity implements OnClickListener {

	// 标题
	private TextView tvAllNum, tvBadNum, tvCommentsNum, tvPraiseNum;
	private TextView tvAll, tvBad, tvComments, tvPraise;

	/**
	 * These are the clickable tab containers; onClick maps their ids to the COLUMN_ constants.
	 */
	private LinearLayout praiseLayout, allLayout, commentsLayout, badLayout;

	// 装ViewPager容器
	private ViewPager mViewPager;

	// 数据源
	private List<LifeTopMainItem> lifeTopList;

	// 当前标签
	private int currIndex = 0;
	// 全部
	private final static int COLUMN_FIRST = 0;
	// 好评
	private final static int COLUMN_SECOND = 1;
	// 中评
	private final static int COLUMN_THREE = 2;
	// 差评
	private final static int COLUMN_FOUR = 3;

	/**
	 * These are the pages handed to the adapter, in lifeTopList order, so position i is the tab
	 * whose COLUMN_ value is i.
	 */
	private ArrayList<Fragment> mFragments = new ArrayList<>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// This must run before setContentView adds content, as Android requires for window
		// features; dropping the system title leaves only the custom bar that setTitleContent
		// fills.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_evaluation);
		initView();
	}

	/**
	 * 
	 * 初始化控件
	 */
	private void initView() {
		// This needs setContentView to have run, because it looks up the title views; it also
		// makes this activity the back button's listener.
		setTitleContent(R.drawable.back_btn, "商品评论");
		tvAllNum = (TextView) findViewById(R.id.evaluation_all_num);
		tvBadNum = (TextView) findViewById(R.id.evaluation_bad_num);
		tvCommentsNum = (TextView) findViewById(R.id.evaluation_comments_num);
		tvPraiseNum = (TextView) findViewById(R.id.evaluation_praise_num);
		tvAll = (TextView) findViewById(R.id.evaluation_all_tv);
		tvBad = (TextView) findViewById(R.id.evaluation_bad_tv);
		tvComments = (TextView) findViewById(R.id.evaluation_comments_tv);
		tvPraise = (TextView) findViewById(R.id.evaluation_praise_tv);
		
		praiseLayout = (LinearLayout) findViewById(R.id.evaluation_praise_layout);
		allLayout = (LinearLayout) findViewById(R.id.evaluation_all_layout);
		commentsLayout = (LinearLayout) findViewById(R.id.evaluation_comments_layout);
		badLayout = (LinearLayout) findViewById(R.id.evalution_bad_layout);
		
		praiseLayout.setOnClickListener(this);
		allLayout.setOnClickListener(this);
		commentsLayout.setOnClickListener(this);
		badLayout.setOnClickListener(this);
		
		// initColumnItem must run before initFragment, which only copies the fragments lifeTopList
		// already holds; with an empty list the pager would get no pages.
		mViewPager = (ViewPager) findViewById(R.id.mViewPager);
		lifeTopList = new ArrayList<LifeTopMainItem>();
		// Header colors at startup come from the layout, since refreshTopItem runs only after a
		// tab tap or a page change.
		initColumnItem();
		initFragment();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// left_btn is wired in setTitleContent, not together with the tab layouts.
		case R.id.left_btn:
			finish();
			break;
		// Each tab case sets currIndex, recolors the headers, then moves the pager; if the page
		// actually changes, the pager also calls onPageSelected, which repeats the recolor with
		// the same index.
		case R.id.evaluation_all_layout:
			currIndex = COLUMN_FIRST;
			refreshTopItem(currIndex);
			mViewPager.setCurrentItem(currIndex);
			break;
		case R.id.evaluation_praise_layout:
			currIndex = COLUMN_SECOND;
			refreshTopItem(currIndex);
			mViewPager.setCurrentItem(currIndex);
			break;
		case R.id.evaluation_comments_layout:
			currIndex = COLUMN_THREE;
			refreshTopItem(currIndex);
			mViewPager.setCurrentItem(currIndex);
			break;
		case R.id.evalution_bad_layout:
			currIndex = COLUMN_FOUR;
			refreshTopItem(currIndex);
			mViewPager.setCurrentItem(currIndex);
			break;
	
		default:
			break;
		}
	}
	
	

	/**
	 * 初始化标签的数据源
	 */
	private void initColumnItem() {
		// Clearing first means a repeated call still leaves exactly four entries, not eight.
		lifeTopList.clear();
		lifeTopList.add(new LifeTopMainItem(new GoodsEnaluationFragment()));
		lifeTopList.add(new LifeTopMainItem(new GoodsEnaluationFragment()));
		lifeTopList.add(new LifeTopMainItem(new GoodsEnaluationFragment()));
		lifeTopList.add(new LifeTopMainItem(new GoodsEnaluationFragment()));
	}

	/**
	 * 刷新顶部数据
	 */
	private void refreshTopItem(int index) {
		// For example, index 2 paints tvCommentsNum and tvComments with goods_evaluation_tabtext
		// and the other six views application_black; an index outside 0 to 3 changes nothing.
		switch (index) {
		case COLUMN_FIRST:
			tvAllNum.setTextColor(this.getResources().getColor(R.color.goods_evaluation_tabtext));
			tvCommentsNum.setTextColor(this.getResources().getColor(R.color.application_black));
			tvPraiseNum.setTextColor(this.getResources().getColor(R.color.application_black));
			tvBadNum.setTextColor(this.getResources().getColor(R.color.application_black));
			
			tvAll.setTextColor(this.getResources().getColor(R.color.goods_evaluation_tabtext));
			tvComments.setTextColor(this.getResources().getColor(R.color.application_black));
			tvPraise.setTextColor(this.getResources().getColor(R.color.application_black));
			tvBad.setTextColor(this.getResources().getColor(R.color.application_black));
			break;
		case COLUMN_SECOND:
			tvPraiseNum.setTextColor(this.getResources().getColor(R.color.goods_evaluation_tabtext));
			tvCommentsNum.setTextColor(this.getResources().getColor(R.color.application_black));
			tvAllNum.setTextColor(this.getResources().getColor(R.color.application_black));
			tvBadNum.setTextColor(this.getResources().getColor(R.color.application_black));
			
			tvPraise.setTextColor(this.getResources().getColor(R.color.goods_evaluation_tabtext));
			tvComments.setTextColor(this.getResources().getColor(R.color.application_black));
			tvAll.setTextColor(this.getResources().getColor(R.color.application_black));
			tvBad.setTextColor(this.getResources().getColor(R.color.application_black));
			break;
		case COLUMN_THREE:
			tvCommentsNum.setTextColor(this.getResources().getColor(R.color.goods_evaluation_tabtext));
			tvAllNum.setTextColor(this.getResources().getColor(R.color.application_black));
			tvPraiseNum.setTextColor(this.getResources().getColor(R.color.application_black));
			tvBadNum.setTextColor(this.getResources().getColor(R.color.application_black));
			
			tvComments.setTextColor(this.getResources().getColor(R.color.goods_evaluation_tabtext));
			tvAll.setTextColor(this.getResources().getColor(R.color.application_black));
			tvPraise.setTextColor(this.getResources().getColor(R.color.application_black));
			tvBad.setTextColor(this.getResources().getColor(R.color.application_black));
			break;
		case COLUMN_FOUR:
			tvBadNum.setTextColor(this.getResources().getColor(R.color.goods_evaluation_tabtext));
			tvAllNum.setTextColor(this.getResources().getColor(R.color.application_black));
			tvPraiseNum.setTextColor(this.getResources().getColor(R.color.application_black));
			tvCommentsNum.setTextColor(this.getResources().getColor(R.color.application_black));
			
			tvBad.setTextColor(this.getResources().getColor(R.color.goods_evaluation_tabtext));
			tvAll.setTextColor(this.getResources().getColor(R.color.application_black));
			tvPraise.setTextColor(this.getResources().getColor(R.color.application_black));
			tvComments.setTextColor(this.getResources().getColor(R.color.application_black));
			break;
		default:
			break;
		}
	}

	/**
	 * ViewPage左右滑动监听事件
	 */
	public OnPageChangeListener pageListener = new OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			// This runs on swipes and on tab taps that change the page, keeping currIndex and the
			// header colors matched to the visible page.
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
	 * 初始化Fragment,适配器
	 */
	private void initFragment() {
		mFragments.clear();
		int size = lifeTopList.size();
		// Fragments are copied in list order, so page i shows the fragment of lifeTopList item i.
		for (int i = 0; i < size; i++) {
			mFragments.add(lifeTopList.get(i).getmFragment());
		}
		mViewPager.setCurrentItem(currIndex);
		NewsFragmentPagerAdapter mAdapetr = new NewsFragmentPagerAdapter(
				this.getSupportFragmentManager(), mFragments);
		mViewPager.setAdapter(mAdapetr);
		// Without this listener, swipes would move pages but leave currIndex and the header colors
		// unchanged.
		mViewPager.setOnPageChangeListener(pageListener);// 页面变化监听


	}

	/**
	 * 上方的标题控件
	 */
	private void setTitleContent(int resid, String title) {
		ImageView icon = (ImageView) findViewById(R.id.left_icon);
		TextView titleText = (TextView) findViewById(R.id.title);
		// A resid of 0 keeps whatever icon the layout already defines.
		if (resid != 0) {
			icon.setImageResource(resid);
		}
		if (title != "") {
			titleText.setText(title);
		}
		// Back taps go to onClick, where the left_btn case finishes the activity.
		findViewById(R.id.left_btn).setOnClickListener(this);
	}

}
