/*
 * Displays a fixed list of goods passed in through the "goodslist" intent extra, with no network
 * request. setupViews titles the screen with the item count, turns off pull-to-refresh and binds
 * the adapter. A missing or empty list shows a toast and closes the screen instead.
 */
package com.ixdelix.activity;

import android.os.Bundle;
import android.view.View;

import com.ixdelix.PhotoListActivity;
import com.ixdelix.R;
import com.ixdelix.adapter.ListOfGoodsAdapter;
import com.ixdelix.entity.ConfirOrderImageEntity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.cynora.framework.view.XZToast;

import java.util.List;

public class ListOfGoodsActivity extends PhotoListActivity{
	
	private ListOfGoodsAdapter mAdapter;
	private int  mSellType;
	private int mShopId;
	private List<ConfirOrderImageEntity> mGoodsList; // 商品列表
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vip_group);
	}

	@Override
	public void setupViews() {
		super.setupViews();
		mGoodsList = (List<ConfirOrderImageEntity>) getIntent().getSerializableExtra("goodslist");
		if(mGoodsList != null && mGoodsList.size() > 0){
			// With three goods the right-hand title reads "共3件商品".
			setRightTextTitleContent(R.drawable.back_btn, "共"+mGoodsList.size()+"件商品", "商品清单");
			mTitleLayout.setBackgroundColor(mContext.getResources().getColor(R.color.new_top_title_color));
			mListView.setDivider(null);
			// The whole list arrives with the intent, so pulling would have nothing to load.
			mContainerView.setMode(PullToRefreshBase.Mode.DISABLED);
			updateListView();
		}else{
			new XZToast(mContext, "商品不存在");
			finish();
		}
	}
	
	private void updateListView() {
		if(mAdapter != null){
			mAdapter.notifyDataSetChanged();
		}else{
			mAdapter = new ListOfGoodsAdapter(mContext, mGoodsList, 0);
			mListView.setAdapter(mAdapter);
		}
	}
	
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		int tmpId = v.getId();
		if(tmpId == R.id.leftlayout){
			finish();
		}
	}
	
}
