/*
 * Shows a service detail screen whose title comes from the go_home_service_detail string and whose
 * text view is looked up from the layout; a click on leftlayout closes it, and other clicks do
 * nothing here.
 */
package com.ixdelix.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixdelix.IndexActivity;
import com.ixdelix.R;

public class GoHomeServiceDetailActivity extends IndexActivity {
	
	private TextView introduceTextView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.go_home_service_detail);
	}
	
	@Override
	public void setupViews() {
		setTitleLayout(getResources().getString(R.string.go_home_service_detail));
		introduceTextView = (TextView) findViewById(R.id.go_home_service_detailTv);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		hideKeyboard();
		switch (v.getId()) {
		case R.id.leftlayout:
			finish();
			break;

		default:
			break;
		}
	}

}
