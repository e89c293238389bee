/*
 * Pages through three full-screen guide images. When the start button is tapped, it records the
 * running app version under "app_version" in the "version_shared" preferences and finishes with
 * RESULT_OK.
 */
package com.ixdelix;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.ixdelix.global.FeatureFunction;

/**
 * The guide shown on the first start and after an update: its pages, then a button that stores the
 * current version and answers RESULT_OK to WelcomeActivity.
 */
public class GuideActivity extends IndexActivity {

	private static final int[] PAGES = { R.drawable.guide_one, R.drawable.guide_two,
			R.drawable.guide_three };

	private Button mStartBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_view);
	}

	@Override
	public void setupViews() {
		ViewPager pager = (ViewPager) findViewById(R.id.guide_pager);
		mStartBtn = (Button) findViewById(R.id.start_btn);
		mStartBtn.setOnClickListener(this);
		// Each page is a new ImageView, added on demand and removed when the pager drops it; the
		// view itself is the page key, which is why isViewFromObject compares by identity.
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return PAGES.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView page = new ImageView(mContext);
				// FIT_XY stretches each image to fill the page and ignores its aspect ratio.
				page.setScaleType(ImageView.ScaleType.FIT_XY);
				page.setImageResource(PAGES[position]);
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.start_btn) {
			SharedPreferences sPrefs = getSharedPreferences("version_shared", Context.MODE_PRIVATE);
			// commit writes synchronously, so the stored version is saved before the screen
			// finishes and returns its result.
			sPrefs.edit().putString("app_version", FeatureFunction.getAppVersionName(mContext)).commit();
			setResult(RESULT_OK);
			finish();
		}
	}
}
