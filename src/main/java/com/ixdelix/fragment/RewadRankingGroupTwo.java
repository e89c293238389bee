/*
 * Hosts a three-page ViewPager fed by FragmentRewardListTwoAdpater, inflated from
 * fragment_reward_two. A row of three tab areas sits above it. Tab clicks set the pager's page,
 * and the page-change listener calls setView on every page change. setView recolors the tab texts
 * and toggles the underline views so the current page's tab stands out. The pos argument from
 * newInstance is passed to the adapter and used nowhere else here.
 */
package com.ixdelix.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdelix.R;
import com.ixdelix.adapter.FragmentRewardListTwoAdpater;
import com.cynora.framework.BaseFragment;

public class RewadRankingGroupTwo extends BaseFragment implements View.OnClickListener {
	private View mView;
	private int pos;

	private FragmentRewardListTwoAdpater madpater;
	private TextView text1, text2, text3;
	private View view1, view2, view3;
	ViewPager mviewpager;

	/**
	 * The only place the "pos" argument is written. setupViews depends on it being present.
	 */
	public static RewadRankingGroupTwo newInstance(int pos) {
		RewadRankingGroupTwo myFragment = new RewadRankingGroupTwo();
		Bundle args = new Bundle();
		args.putInt("pos", pos);
		myFragment.setArguments(args);
		return myFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_reward_two, container, false);
		return mView;
	}

	@Override
	public void setupViews(View view) {
		super.setupViews(view);
		// Throws if the arguments bundle is missing, because getArguments() is then null.
		pos = getArguments().getInt("pos");
		mviewpager = (ViewPager) view.findViewById(R.id.mviewpager_two);
		
		text1 = (TextView) view.findViewById(R.id.text1);
		text2 = (TextView) view.findViewById(R.id.text2);
		text3 = (TextView) view.findViewById(R.id.text3);
		
		view1 = view.findViewById(R.id.view1);
		view2 = view.findViewById(R.id.view2);
		view3 = view.findViewById(R.id.view3);
		
		view.findViewById(R.id.lr_one).setOnClickListener(this);
		view.findViewById(R.id.lr_two).setOnClickListener(this);
		view.findViewById(R.id.lr_three).setOnClickListener(this);
		
		// Nested page fragments need the child fragment manager rather than the activity's
		// manager.
		madpater = new FragmentRewardListTwoAdpater(getChildFragmentManager(), pos);
		// With a limit of 3 on each side, all three tab pages stay attached once created instead
		// of being destroyed on swipe.
		mviewpager.setOffscreenPageLimit(3);
		mviewpager.setAdapter(madpater);
		// Called before addOnPageChangeListener, so setView is not run for this initial page.
		mviewpager.setCurrentItem(0);
		mviewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// This is the only caller of setView. Both swipes and tab clicks pass through here
				// once the page changes.
				setView(position);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Ids lr_one, lr_two and lr_three select pages 0, 1 and 2; unmatched ids are ignored.
		switch (v.getId()) {
		case R.id.lr_one:
			mviewpager.setCurrentItem(0);
			break;
		case R.id.lr_two:
			mviewpager.setCurrentItem(1);
			break;
		case R.id.lr_three:
			mviewpager.setCurrentItem(2);
			break;
		}
	}

	/**
	 * Only the selected index gets #197CF9 text and a VISIBLE indicator; the other two tabs get
	 * #ff7ab5ff text and GONE. For example, count 2 highlights text3 and view3. A count outside 0
	 * to 2 falls to default and leaves the row unchanged.
	 */
	private void setView(int count) {
		switch (count) {
		case 0:
			text1.setTextColor(Color.parseColor("#197CF9"));
			text2.setTextColor(Color.parseColor("#ff7ab5ff"));
			text3.setTextColor(Color.parseColor("#ff7ab5ff"));
			
			view1.setVisibility(View.VISIBLE);
			view2.setVisibility(View.GONE);
			view3.setVisibility(View.GONE);
			break;
		case 1:
			text1.setTextColor(Color.parseColor("#ff7ab5ff"));
			text2.setTextColor(Color.parseColor("#197CF9"));
			text3.setTextColor(Color.parseColor("#ff7ab5ff"));
			
			view1.setVisibility(View.GONE);
			view2.setVisibility(View.VISIBLE);
			view3.setVisibility(View.GONE);
			break;
		case 2:
			text1.setTextColor(Color.parseColor("#ff7ab5ff"));
			text2.setTextColor(Color.parseColor("#ff7ab5ff"));
			text3.setTextColor(Color.parseColor("#197CF9"));
			
			view1.setVisibility(View.GONE);
			view2.setVisibility(View.GONE);
			view3.setVisibility(View.VISIBLE);
			
			break;
		default:
			break;
		}
	}
}
