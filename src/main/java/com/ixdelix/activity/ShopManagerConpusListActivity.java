/*
 * Lists the coupons issued by the logged-in user's nearby shop, split into two tabs in a
 * horizontal scroll strip: vouchers (type 0) and discounts (type 1). Tab taps, pull-to-refresh and
 * load-more all call getManagerConpusList with the tab kept in itemIndex. Responses fill
 * conpusLists, which backs ShopManagerConpusAdapter. Tapping a coupon opens
 * ShopManagerVipMemberActivity with action 2 and the coupon's id.
 */
package com.ixdelix.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.ixdelix.LoginActivity;
import com.ixdelix.R;
import com.ixdelix.adapter.ShopManagerConpusAdapter;
import com.ixdelix.adapter.TotalOrderHorizatalScrollViewAdapter;
import com.ixdelix.entity.NearlyShopConpusEntity;
import com.ixdelix.entity.ShopDetailCategoryItem;
import com.ixdelix.entity.User;
import com.ixdelix.global.Common;
import com.ixdelix.global.GlobalInterface;
import com.ixdelix.widget.MyHorizontalScrollView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.cynora.framework.BaseListActivity;
import com.cynora.framework.api.CallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShopManagerConpusListActivity extends BaseListActivity implements AdapterView.OnItemClickListener {

	private TotalOrderHorizatalScrollViewAdapter totalItemAdapter;
	private MyHorizontalScrollView horizontalScrollView;
	private LinearLayout shopCatrgoryLayout;
	private ShopManagerConpusAdapter conpusAdapter;
	private List<ShopDetailCategoryItem> mItemDatas = new ArrayList<ShopDetailCategoryItem>();
	/**
	 * Tab labels; each label's index becomes both its item id and the coupon type sent for that
	 * tab.
	 */
	private String[] item_name = {"抵用券", "折扣券" };
	/**
	 * The adapter holds this same list instance, so it is cleared and refilled in place rather
	 * than replaced.
	 */
	private ArrayList<NearlyShopConpusEntity> conpusLists = new ArrayList<NearlyShopConpusEntity>();
	/**
	 * Last selected tab, 0 or 1, which pull-to-refresh and load-more reuse.
	 */
	private int itemIndex;
	private User mUser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_maneger_conpus_list);
	}

	@Override
	public void setupViews() {
		super.setupViews();
		setTitleContent(R.drawable.back_btn, 0, mContext.getResources().getString(R.string.shop_manager_conpus_list));
		mTitleLayout.setBackgroundColor(mContext.getResources().getColor(R.color.new_top_title_color));
		
		mUser = Common.getLoginResult(mContext);
		// Tab data must exist before initScrollViewView hands the adapter to the scroll view.
		initTopItemData();
		initScrollViewView();
		// The first load uses the voucher tab, matching itemIndex's default of 0.
		getManagerConpusList(0, false);
		mListView.setOnItemClickListener(this);

	}

	private void getManagerConpusList(int type, final boolean isLoadMore) {
		String uid = Common.getUid(mContext);
		// A missing uid opens the login screen, and the check below then aborts the request, so
		// nothing is fetched without a login.
		checkIsLogin(uid);
		if (TextUtils.isEmpty(uid) || mUser == null) {
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		// mUser.nearshop must be set; its id names the shop whose coupons are listed, action is
		// fixed at 1, and type selects the tab.
		params.put("id", mUser.nearshop.id);
		params.put("action", String.valueOf(1));
		params.put("type", String.valueOf(type));
		showProgressDialog();

		CallBack<JSONObject> callback = new CallBack<JSONObject>() {
			@Override
			public void onError(VolleyError error) {
				hideProgressDialog();
			}

			@Override
			public void onComplete(boolean success, JSONObject jsonObj) {
				hideProgressDialog();
				if (!success) {
					return;
				}
				Log.e("json_data",jsonObj.getString("data"));
				List<NearlyShopConpusEntity> conpusLists = JSONObject.parseArray(jsonObj.getString("data"),
						NearlyShopConpusEntity.class);
				// A fresh load replaces the list and a load-more appends to it. With 10 rows
				// shown, a refresh returning 5 leaves 5, and a load-more returning 5 leaves 15. A
				// null parse after a refresh still clears, leaving the list empty.
				if (!isLoadMore && (ShopManagerConpusListActivity.this.conpusLists != null) && (ShopManagerConpusListActivity.this.conpusLists.size() > 0)) {
					ShopManagerConpusListActivity.this.conpusLists.clear();
				}
				if (conpusLists != null) {
					ShopManagerConpusListActivity.this.conpusLists.addAll(conpusLists);
				}
				updateListView();
			}
		};
		getListData(isLoadMore, callback, "https://www.shop-api.example/index.php" + GlobalInterface.NEARSHOP_CONPUNS_LISTS, params);

	}

	/**
	 * The adapter is created once, on the first response; later calls only notify it, which relies
	 * on conpusLists staying the same instance.
	 */
	private void updateListView() {
		if (conpusAdapter != null) {
			conpusAdapter.notifyDataSetChanged();
		} else {
			conpusAdapter = new ShopManagerConpusAdapter(mContext, conpusLists);
			mListView.setAdapter(conpusAdapter);
		}
	}

	private void initTopItemData() {
		if (mItemDatas.size() > 0) {
			mItemDatas.clear();
		}
		ShopDetailCategoryItem item = null;
		for (int i = 0; i < item_name.length; i++) {
			item = new ShopDetailCategoryItem();
			item.id = String.valueOf(i);
			item.name = String.valueOf(item_name[i]);
			mItemDatas.add(item);
		}

		totalItemAdapter = new TotalOrderHorizatalScrollViewAdapter(mContext, mItemDatas);
	}

	private void initScrollViewView() {
		horizontalScrollView = (MyHorizontalScrollView) findViewById(R.id.shop_detail_scrollView);
		shopCatrgoryLayout = (LinearLayout) findViewById(R.id.shop_detail_categoryLayout);
		horizontalScrollView.setOnItemClickListener(onItemClickListener);
		horizontalScrollView.initDatas(totalItemAdapter);
	}

	MyHorizontalScrollView.OnItemClickListener onItemClickListener = new MyHorizontalScrollView.OnItemClickListener() {

		@Override
		public void onClick(View view, int position) {
			// Marks the tapped tab as selected by changing its background and text color.
			LinearLayout mLayout = (LinearLayout) view.findViewById(R.id.shop_bg_lv);
			TextView nameTv = (TextView) view.findViewById(R.id.item_name_tv);
			mLayout.setBackgroundResource(R.drawable.artical_selected_bg);
			nameTv.setTextColor(Color.parseColor("#1e902b"));
			itemIndex = position;

			// Position 0 requests type 0 and position 1 requests type 1; switching tabs starts a
			// fresh load instead of appending.
			if (position == 0) {
				// 表示代金劵
				getManagerConpusList(0, false);
			} else if (position == 1) {
				// 表示折扣券
				getManagerConpusList(1, false);
			}
		}
	};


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

	private void checkIsLogin(String uid) {
		if (TextUtils.isEmpty(uid)) {
			Intent intent = new Intent();
			intent.setClass(mContext, LoginActivity.class);
			startActivity(intent);
			return;
		}
	}

	/**
	 * refreshState 1 reloads the current tab from scratch, 2 appends more results to it, and any
	 * other value is ignored.
	 */
	@Override
	protected void onRefreshStateChanged(int refreshState, PullToRefreshBase refreshView) {
		// 1: pull to refresh, 2: load more
		if (refreshState == 1) {
			getManagerConpusList(itemIndex, false);
		} else if (refreshState == 2) {
			getManagerConpusList(itemIndex, true);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// List positions run one ahead of conpusLists, so position 1 opens the first coupon.
		NearlyShopConpusEntity conpus = conpusLists.get(position - 1);
		Intent intent = new Intent();
		intent.putExtra("couponsid", conpus.id);
		// action 2 marks this launch apart from the 0 and 1 launches the dashboard makes into the
		// same screen.
		intent.putExtra("action", 2);
		intent.setClass(mContext, ShopManagerVipMemberActivity.class);
		startActivity(intent);

	}
}
