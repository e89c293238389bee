/*
 * Shows three swipeable pages from FragmentCardBagAdpater under a row of three tabs, and keeps the
 * two in step both ways. Tapping a tab moves the pager, and any page change, by swipe or by tap,
 * moves the underline through showTab. The tab views are looked up by index from three parallel id
 * arrays, so index i of each array and page i belong together. The count texts are handed to the
 * fragments through getText1..3.
 */
package com.ixdelix;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.ixdelix.activity.BaseFragmentActivity;
import com.ixdelix.adapter.FragmentCardBagAdpater;

/**
 * The user's card bag: three tabs (unused, used, expired) whose lists are the fragments of
 * FragmentCardBagAdpater. Each fragment writes its count into its tab through getText1..3.
 */
public class CardBagActivity extends BaseFragmentActivity implements View.OnClickListener {

	/**
	 * Parallel arrays indexed by page: every loop here runs to 3, so each array must keep three
	 * entries in the same tab order.
	 */
	private static final int[] TAB_IDS = { R.id.card_bag_tab_1, R.id.card_bag_tab_2, R.id.card_bag_tab_3 };
	private static final int[] TEXT_IDS = { R.id.card_bag_text_1, R.id.card_bag_text_2, R.id.card_bag_text_3 };
	private static final int[] LINE_IDS = { R.id.card_bag_line_1, R.id.card_bag_line_2, R.id.card_bag_line_3 };

	private ViewPager mViewPager;
	private TextView[] mTabTexts = new TextView[3];
	private View[] mTabLines = new View[3];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_card_bag);
		setupViews();
	}

	public void setupViews() {
		((TextView) findViewById(R.id.title)).setText(R.string.card_bag_title);
		findViewById(R.id.leftlayout).setOnClickListener(this);
		for (int i = 0; i < 3; i++) {
			findViewById(TAB_IDS[i]).setOnClickListener(this);
			mTabTexts[i] = (TextView) findViewById(TEXT_IDS[i]);
			mTabLines[i] = findViewById(LINE_IDS[i]);
		}
		mViewPager = (ViewPager) findViewById(R.id.card_bag_pager);
		// With three pages, a limit of 3 keeps every page loaded once it is created, so no page is
		// destroyed and rebuilt as the user swipes.
		mViewPager.setOffscreenPageLimit(3);
		mViewPager.setAdapter(new FragmentCardBagAdpater(getSupportFragmentManager()));
		mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showTab(position);
			}
		});
		// ViewPager does not call onPageSelected for the page shown first, so the first underline
		// is set here by hand.
		showTab(0);
	}

	/** Underlines the tab of the page shown. */
	private void showTab(int position) {
		for (int i = 0; i < 3; i++) {
			mTabLines[i].setVisibility(i == position ? View.VISIBLE : View.INVISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		hideKeyboard();
		if (v.getId() == R.id.leftlayout) {
			finish();
			return;
		}
		for (int i = 0; i < 3; i++) {
			if (v.getId() == TAB_IDS[i]) {
				mViewPager.setCurrentItem(i);
			}
		}
	}

	public TextView getText1() {
		return mTabTexts[0];
	}

	public TextView getText2() {
		return mTabTexts[1];
	}

	public TextView getText3() {
		return mTabTexts[2];
	}
}
