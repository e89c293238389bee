/*
 * Shows a screen for entering a coupon code by hand, with a coupon type selector, a code field and
 * a look button. The title is set in setupViews, and the click handler only closes the screen when
 * the title bar's left layout is tapped.
 */
package com.ixdelix.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.ixdelix.IndexActivity;
import com.ixdelix.R;

public class InputCouponActivity extends IndexActivity {
	private RadioGroup mSelectCouponGroup;
	private EditText mCodeEdit;
	private Button mLookBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.input_coupon_view);
		mSelectCouponGroup = (RadioGroup) findViewById(R.id.select_coupon);
		mCodeEdit = (EditText) findViewById(R.id.code_edit);
		mLookBtn = (Button) findViewById(R.id.look_btn);
		mLookBtn.setOnClickListener(this);
	}

	@Override
	public void setupViews() {
		setTitleLayout("手输");
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		// The left layout is the only id handled here; every other id, including the look
		// button's, goes to the default branch.
		switch (v.getId()) {
		case R.id.leftlayout:
			finish();
			break;

		default:
			break;
		}
	}
}
