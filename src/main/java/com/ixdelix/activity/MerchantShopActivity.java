/*
 * Shows a merchant shop page with a fixed shop name and number in the header and a goods list
 * backed by MerchantShopGoodsAdapter. setupViews finds the views and registers this activity for
 * clicks. The back button closes the page and tapping the shop name opens SellerDescribActivity.
 * Row taps and pull-to-refresh have empty handlers.
 */
package com.ixdelix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdelix.R;
import com.ixdelix.adapter.MerchantShopGoodsAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.cynora.framework.BaseListActivity;

public class MerchantShopActivity extends BaseListActivity implements AdapterView.OnItemClickListener,
		View.OnClickListener {

	private TextView tvShopName;
	private TextView tvShopNum;
	private ImageView imgShopCallPhone;
	private ImageView imgShopMessage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_merchant_shop);
	}
	
	@Override
	protected void onRefreshStateChanged(int flag, PullToRefreshBase refreshView) {
		
	}

	@Override
	public void setupViews() {
		super.setupViews();
		// Sets a back icon on the left and a search icon on the right; both layouts are routed to
		// onClick below.
		setTitleContent(R.drawable.back_btn,R.drawable.dr_search, "商家店铺");
		mTitleLayout.setBackgroundColor(mContext.getResources().getColor(R.color.new_top_title_color));
		mLeftLayout.setOnClickListener(this);
		mRightLayout.setOnClickListener(this);

		tvShopName = (TextView)findViewById(R.id.shopName);
		tvShopNum = (TextView)findViewById(R.id.shopNum);
		imgShopCallPhone = (ImageView)findViewById(R.id.shopCallPhone);
		imgShopMessage = (ImageView)findViewById(R.id.shopMessage);
		
		// The name and number are fixed text and are not loaded from any data.
		tvShopName.setText(" 关爱商城-示例店铺");
		tvShopNum.setText("关爱号：123456");
		
		tvShopName.setOnClickListener(this);
		imgShopCallPhone.setOnClickListener(this);
		imgShopMessage.setOnClickListener(this);
		
		mListView.setOnItemClickListener(this);
		// The adapter is built from this activity alone, with no list passed in.
		mListView.setAdapter(new MerchantShopGoodsAdapter(this));
	}
	
	/*
	 * 点击列表某条目
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
	}

	/*
	 * 点击事件处理
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		hideKeyboard();
		
		// Only the back layout and the shop name have cases; search, call and message clicks reach
		// the default branch after the base handler has run and the keyboard is hidden.
		switch (v.getId()) {
			case R.id.leftlayout:
				finish();
				break;
			case R.id.shopName:
				Intent intent = new Intent();
				intent.setClass(mContext, SellerDescribActivity.class);
				MerchantShopActivity.this.startActivity(intent);
				break;
			default:
				break;
		}
	}
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    }
    
}
