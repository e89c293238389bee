/*
 * Screen with a two-page ViewPager whose pages come from FragmentMineCollectAdpater, plus a title
 * bar and two tab headers. onCreate sets the layout and then calls setupViews, which builds the
 * title bar, wires both tab headers to switch pages and registers a page listener that restyles
 * the headers through setView. Tab clicks and swipes both end up in onPageSelected, so the header
 * styling follows the pager rather than the click itself. The back area in the title bar finishes
 * the activity.
 */
package com.ixdelix;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdelix.activity.BaseFragmentActivity;
import com.ixdelix.adapter.FragmentMineCollectAdpater;

/**
 *我的收藏
 */
public class MineCollectActivity extends BaseFragmentActivity implements View.OnClickListener {
	protected RelativeLayout mTitleLayout;
	protected RelativeLayout mLeftLayout;
	protected ImageView mLeftBtn;
	protected RelativeLayout mRightLayout;
	protected ImageView mRightBtn;
	protected TextView mRightTextBtn;
	protected TextView titileTextView;
	protected TextView right_text;
	ViewPager mviewpager;
	//tab
	TextView text1;
	TextView text2;
	View view1;
	View view2;
	private FragmentMineCollectAdpater madpater;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_collect);
		setupViews();
	}

	@Override
	public void onClick(View v) {
		hideKeyboard();
		// Both tab headers and the title bar's left area route here. A tab click only moves the
		// pager; the header restyling then comes from the page listener.
		switch (v.getId()) {
			case R.id.leftlayout:
				finish();
				break;
			case R.id.layout_1:
				mviewpager.setCurrentItem(0);
				break;
			case R.id.layout_2:
				mviewpager.setCurrentItem(1);
				break;
			default:
				break;
		}
	}

	public void setupViews() {
		setTitleLayout("我的收藏");
		mviewpager=(ViewPager)findViewById(R.id.mviewpager);
		text1=(TextView)findViewById(R.id.text1);
		view1=findViewById(R.id.view1);
		text2=(TextView)findViewById(R.id.text2);
		view2=findViewById(R.id.view2);
		findViewById(R.id.layout_1).setOnClickListener(this);
		findViewById(R.id.layout_2).setOnClickListener(this);

		madpater=new FragmentMineCollectAdpater(getSupportFragmentManager());
		mviewpager.setOffscreenPageLimit(3);
		mviewpager.setAdapter(madpater);
		// This runs before the page listener is added, so it does not reach setView, and the first
		// page's header look comes from the layout.
		mviewpager.setCurrentItem(0);
		mviewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				setView(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

	}

	/**
	 * Marks one header as active: the selected page gets darker text and a visible underline view,
	 * while the other page gets lighter text and a hidden underline. Positions other than 0 and 1
	 * leave both headers unchanged.
	 */
	private void setView(int position) {
		switch (position){
			case 0:
				text1.setTextColor(Color.parseColor("#333333"));
				view1.setVisibility(View.VISIBLE);

				text2.setTextColor(Color.parseColor("#999999"));
				view2.setVisibility(View.INVISIBLE);
				break;
			case 1:
				text1.setTextColor(Color.parseColor("#999999"));
				view1.setVisibility(View.INVISIBLE);

				text2.setTextColor(Color.parseColor("#333333"));
				view2.setVisibility(View.VISIBLE);
				break;
			default:
				break;
		}
	}


	public TextView getText1() {
		return text1;
	}

	public TextView getText2() {
		return text2;
	}

	/**
	 * setTitleContent must run first, because it fills mLeftLayout and mTitleLayout. Its gray
	 * background is then replaced by white here. Passing 0 as the right icon keeps the layout's
	 * own right image.
	 */
	protected void setTitleLayout(String title) {
		setTitleContent(R.drawable.black_back_icon, 0, title);
		mLeftLayout.setOnClickListener(this);
		mTitleLayout.setBackgroundColor(Color.parseColor("#ffffff"));
	}

	protected void setTitleContent(int left_resId, int right_resId, String title) {
		mTitleLayout = (RelativeLayout) findViewById(R.id.title_layout);
		mLeftBtn = (ImageView) findViewById(R.id.left_btn);
		mRightBtn = (ImageView) findViewById(R.id.right_btn);
		titileTextView = (TextView) findViewById(R.id.title);
		mLeftLayout = (RelativeLayout) findViewById(R.id.leftlayout);
		mLeftLayout.setOnClickListener(this);
		mRightLayout = (RelativeLayout) findViewById(R.id.rightlayout);
		mRightLayout.setOnClickListener(this);
		// A resource id of 0 means no change, so the image set in the layout stays.
		if (0 != left_resId) {
			mLeftBtn.setImageResource(left_resId);
		}
		if (0 != right_resId) {
			mRightBtn.setImageResource(right_resId);
		}
		if (!TextUtils.isEmpty(title)) {
			titileTextView.setText(title);
		}
		mTitleLayout.setBackgroundColor(Color.parseColor("#f1f1f1"));
	}

}
