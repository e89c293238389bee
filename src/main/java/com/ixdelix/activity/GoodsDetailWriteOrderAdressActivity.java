/*
 * Screen for entering a goods order address: it shows the write_order_address layout, takes its
 * title from a string resource and closes when the left title area is tapped.
 */
package com.ixdelix.activity;

import android.os.Bundle;
import android.view.View;

import com.ixdelix.IndexActivity;
import com.ixdelix.R;

public class GoodsDetailWriteOrderAdressActivity extends IndexActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.write_order_address);
	}
	
	@Override
	public void setupViews() {
		setTitleLayout(getResources().getString(R.string.write_goods_address));
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		// The keyboard is hidden on every click, before the id check, so it is closed no matter
		// which view was tapped.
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
