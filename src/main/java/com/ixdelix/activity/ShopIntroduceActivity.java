/*
 * Shows a shop's description, contact and address, taken from a ShopDetailEntity or a Shop passed
 * as serialized intent extras, under a title whose background color depends on the isPurchase
 * extra. setupViews reads the extras and binds the views, then initViewData fills them. Tapping
 * the address row opens WatchLocationActivity with the shop's longitude, latitude and address
 * name.
 */
package com.ixdelix.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdelix.IndexActivity;
import com.ixdelix.R;
import com.ixdelix.WatchLocationActivity;
import com.ixdelix.entity.Shop;
import com.ixdelix.entity.ShopDetailEntity;

public class ShopIntroduceActivity extends IndexActivity {

	private TextView shopDescribTv;
	private TextView shopContactTv;
	private TextView shopAddressTv;
	private LinearLayout shopDescriptionLayout;
	private ShopDetailEntity shopDetail;
	private Shop shop;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_introduce);
	}

	@Override
	public void setupViews() {
		String shopName = getIntent().getStringExtra("title");
		// Either or both of shopDetail and shop may be null, and later code checks each one
		// separately, so a launch with neither leaves the views showing their layout defaults.
		shopDetail = (ShopDetailEntity) getIntent().getSerializableExtra("shopDetail");
		shop =(Shop) getIntent().getSerializableExtra("shop");
		boolean action = getIntent().getBooleanExtra("isPurchase", false);
		setTitleLayout(shopName);
		// isPurchase defaults to false when the extra is absent, which selects the second color.
		if(action){
			mTitleLayout.setBackgroundColor(Color.parseColor("#37ceff"));
		}else{
			mTitleLayout.setBackgroundColor(Color.parseColor("#45C01A"));
		}
		shopDescribTv = (TextView) findViewById(R.id.shop_describ);
		shopContactTv = (TextView) findViewById(R.id.shop_contact);
		shopAddressTv = (TextView) findViewById(R.id.shop_address);
		shopDescriptionLayout = (LinearLayout) findViewById(R.id.shop_description_layout);
		findViewById(R.id.shop_address_layout).setOnClickListener(this);
		initViewData();
	}

	/**
	 * When both objects are present the shop block runs second, so its description, contact and
	 * address overwrite the ones from shopDetail.
	 */
	private void initViewData() {
		if (shopDetail != null) {
			// An empty or null description hides the whole description row instead of showing a
			// blank label.
			if (!TextUtils.isEmpty(shopDetail.getDescription())) {
				shopDescriptionLayout.setVisibility(View.VISIBLE);
				shopDescribTv.setText(shopDetail.getDescription());
			} else {
				shopDescriptionLayout.setVisibility(View.GONE);
			}
			shopContactTv.setText(shopDetail.getContact());
			shopAddressTv.setText(shopDetail.getAddress());
		}
		if(shop !=null){
			if (!TextUtils.isEmpty(shop.description)) {
				shopDescriptionLayout.setVisibility(View.VISIBLE);
				shopDescribTv.setText(shop.description);
			} else {
				shopDescriptionLayout.setVisibility(View.GONE);
			}
			shopContactTv.setText(shop.contact);
			shopAddressTv.setText(shop.address);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		hideKeyboard();
		switch (v.getId()) {
		case R.id.leftlayout:
			finish();
			break;
		case R.id.shop_address_layout:
			Intent intent = new Intent();
			intent.setClass(mContext, WatchLocationActivity.class);
			if(shopDetail !=null){
				intent.putExtra("lng",shopDetail.lng);
				intent.putExtra("lat",shopDetail.lat);
				intent.putExtra("addressName", shopDetail.getAddress());
				// Starting only when shop is null keeps the activity from being launched twice; if
				// shop exists, the block below replaces these extras and starts it once.
				if(shop == null) startActivity(intent);
			}
			// With neither object set, no activity is started and the tap has no effect.
			if(shop !=null){
				intent.putExtra("lng", shop.lng);
				intent.putExtra("lat", shop.lat);
				intent.putExtra("addressName", shop.address);
				startActivity(intent);
			}
			
			break;
		default:
			break;
		}

	}

}
