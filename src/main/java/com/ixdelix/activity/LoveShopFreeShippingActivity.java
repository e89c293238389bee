/*
 * Static screen that inflates the free-shipping layout, sets a back icon and a title string, and
 * closes itself when the left button is tapped. It extends Activity directly and wires its own
 * views in initView.
 */
package com.ixdelix.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdelix.R;

public class LoveShopFreeShippingActivity extends Activity implements View.OnClickListener{

	private ImageView backImageView;
	private TextView titleTextView;
	private LinearLayout leftLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.free_shipping);
		initView();
	}
	
	private void initView() { 
		// left_btn is cast to LinearLayout, so the layout must declare that id on a LinearLayout.
		leftLayout = (LinearLayout)findViewById(R.id.left_btn);
		titleTextView = (TextView)findViewById(R.id.title);
		backImageView = (ImageView)findViewById(R.id.left_icon);
		backImageView.setBackgroundResource(R.drawable.back_btn);
		titleTextView.setText(R.string.conpus_detail_title);
		leftLayout.setOnClickListener(this); 
 	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.left_btn){
			this.finish();
		}
		
	}

}
