/*
 * First screen of the property and cleaning fee payment flow. The back layout or a swipe on the
 * sliding-finish container closes it, and the commit button opens WuGuanMoneyDetailActvity. No
 * data is passed to the next screen.
 */
package com.ixdelix;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;

import com.ixdelix.widget.SildingFinishLayout;

public class WuGuanMoneyActvity extends IndexActivity {
	private Button mCommintBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wu_guan_money_view);
	}

	@Override
	public void setupViews() {
		setTitleContent(R.drawable.back_btn, 0, "物管费清洁费缴费");
		mLeftLayout.setOnClickListener(this);
		mTitleLayout
				.setBackgroundResource(R.color.new_top_title_color);
		ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView1);
		mCommintBtn = (Button) findViewById(R.id.commint_btn);
		mCommintBtn.setOnClickListener(this);
		// When the sliding-finish gesture completes, the activity is closed the same way the back
		// button closes it.
		SildingFinishLayout mSildingFinishLayout = (SildingFinishLayout) findViewById(R.id.sildingFinishLayout);
		mSildingFinishLayout
				.setOnSildingFinishListener(new SildingFinishLayout.OnSildingFinishListener() {

					@Override
					public void onSildingFinish() {
						finish();
					}
				});
		// Registers the scroll view as the touch view of the sliding-finish layout.
		mSildingFinishLayout.setTouchView(scrollView);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		hideKeyboard();
		switch (v.getId()) {
		case R.id.leftlayout:
			finish();
			break;
		case R.id.commint_btn:
			// Plain intent with no extras; the detail screen receives nothing from this one.
			Intent intent = new Intent();
			intent.setClass(mContext, WuGuanMoneyDetailActvity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
