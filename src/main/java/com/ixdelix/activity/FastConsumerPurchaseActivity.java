/*
 * Purchase screen with a category title menu, a left list of groups and a right grid of items.
 * setupViews binds views and then loads data; with no uid it opens LoginActivity instead and skips
 * the request. On a successful response it empties the three lists, parses "data" into top
 * categories, fills the left list from the first category and the right items from its first
 * group, then builds the title menu names and refreshes both panes. Tapping a left group swaps the
 * right items for that group, picking a menu entry changes only the title, and tapping a grid item
 * opens a detail screen.
 */
package com.ixdelix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.ixdelix.LoginActivity;
import com.ixdelix.R;
import com.ixdelix.adapter.FastPurchaseLeftListAdapter;
import com.ixdelix.adapter.FastPurchaseRightAdapter;
import com.ixdelix.entity.PurchaseLeftListEntity;
import com.ixdelix.entity.PurchaseListEntity;
import com.ixdelix.entity.PurchaseRightListChildEntity;
import com.ixdelix.global.Common;
import com.ixdelix.global.GlobalInterface;
import com.ixdelix.listener.ListViewItemListener;
import com.ixdelix.widget.HeaderGridView;
import com.ixdelix.widget.ListViewForScrollView;
import com.ixdelix.widget.MMAlert;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.cynora.framework.BaseListActivity;
import com.cynora.framework.api.CallBack;
import com.cynora.framework.view.XZToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FastConsumerPurchaseActivity extends BaseListActivity implements AdapterView.OnItemClickListener {
	private ScrollView leftScrollView;
	private ListViewForScrollView scrollListView;
	private HeaderGridView headerGridView;

	protected TextView titileTextView;

	protected ImageView mArrowIcon;

	protected LinearLayout mCenterLayout;

	protected ImageView mLeftBtn, mRightBtn, mNotifyIcon;

	protected TextView mLeftTextBtn, mRightTextBtn;

	protected RelativeLayout mTitleLayout;

	private String[] categoryMenuArray;

	/**
	 * purchaseAllList holds the top categories, purchaseLeftList the groups of the current
	 * category, and purchaseRightChildsList the items of the selected group; all three are cleared
	 * and refilled in place rather than reassigned, and the adapters built from them are created
	 * once and later only notified.
	 */
	private ArrayList<PurchaseListEntity> purchaseAllList = new ArrayList<PurchaseListEntity>();

	private PurchaseListEntity purchaseCurrentInfo = new PurchaseListEntity();

	private ArrayList<PurchaseLeftListEntity> purchaseLeftList = new ArrayList<PurchaseLeftListEntity>();

	private ArrayList<PurchaseRightListChildEntity> purchaseRightChildsList = new ArrayList<PurchaseRightListChildEntity>();

	private FastPurchaseLeftListAdapter leftAdapter;

	private FastPurchaseRightAdapter rightAdapter;

	private int selectPosition = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fast_consumer_purchase);
	}
	
	@Override
	public void setupViews() {
		super.setupViews();
		initView();
		getPurchaseDataList();
	}

	private void getPurchaseDataList() {
		String uid = Common.getUid(mContext);
		// Without a uid the login screen is opened and no request is made, so this screen stays
		// empty.
		if (TextUtils.isEmpty(uid)) {
			Intent intent = new Intent();
			intent.setClass(mContext, LoginActivity.class);
			startActivity(intent);
			return;
		}
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		// The progress dialog is hidden in both the error and the completion callback.
		showProgressDialog();
		getData(new CallBack<JSONObject>() {
			
			@Override
			public void onError(VolleyError error) {
				hideProgressDialog();
				new XZToast(mContext, error.errorMsg);
			}
			
			@Override
			public void onComplete(boolean isSuccess, JSONObject t) {
				hideProgressDialog();
				// A response that is not a success leaves the lists and views as they were, with
				// no message.
				if (!isSuccess) {
					return;
				}

				if (purchaseAllList != null
						&& purchaseAllList.size() > 0) {
					purchaseAllList.clear();
				}

				if (purchaseLeftList != null
						&& purchaseLeftList.size() > 0) {
					purchaseLeftList.clear();
				}

				if (purchaseRightChildsList != null
						&& purchaseRightChildsList.size() > 0) {
					purchaseRightChildsList.clear();
				}

				// If parsing gives null, nothing is added and purchaseAllList stays empty.
				List<PurchaseListEntity> list = JSONArray.parseArray(t.getString("data"), PurchaseListEntity.class);
				if (list != null) {
					purchaseAllList.addAll(list);
				}

				if (purchaseAllList != null
						&& purchaseAllList.get(0) != null) {
					
					// The first category becomes current; its groups fill the left list and its
					// first group's items fill the right list.
					purchaseCurrentInfo = purchaseAllList.get(0);
					if (purchaseCurrentInfo != null
							&& purchaseCurrentInfo.getList() != null) {
						purchaseLeftList.addAll(purchaseCurrentInfo
								.getList());

						if (purchaseLeftList != null
								&& purchaseLeftList.get(0).getList() != null) {
							purchaseRightChildsList
									.addAll(purchaseLeftList.get(0).getList());
						}
					}
				}

				// Menu names keep the order of purchaseAllList, so a menu index is also a list
				// index.
				categoryMenuArray = new String[purchaseAllList.size()];
				if (purchaseAllList.size() > 0) {
					for (int i = 0; i < purchaseAllList.size(); i++) {
						categoryMenuArray[i] = purchaseAllList.get(i).name;
					}
				}
				initTitleData(0);
				// updateLeftListView(0) clears the right item list and refills it from group 0
				// again, so the right adapter is created afterwards from that content.
				updateLeftListView(0);
				updateRightListView();
			}
		}, "https://www.app-host.example/index.php" + GlobalInterface.GET_PURCHASE_DATA_LIST, params);
	}

	protected void updateRightListView() {
		// The first call creates and attaches the adapter; later calls only notify it.
		if (rightAdapter == null) {
			rightAdapter = new FastPurchaseRightAdapter(mContext,
					purchaseRightChildsList);
			headerGridView.setAdapter(rightAdapter);
		} else {
			rightAdapter.notifyDataSetChanged();
		}
	}

	ListViewItemListener mItemListener = new ListViewItemListener() {

		@Override
		public void onItemBtnClick(final View view, int index) {
			selectPosition = index;
			// Scrolls the left pane to index times the tapped row's height, which assumes equal
			// row heights, e.g. index 3 with 50px rows scrolls to y = 150; the grid is then reset
			// to its top.
			leftScrollView.smoothScrollTo(0, view.getHeight() * index);
			headerGridView.smoothScrollToPosition(0);
			updateLeftListView(index);

		}

		@Override
		public void onItemBtnLongClick(View v, int index) {

		}
	};

	/**
	 * index must be a valid position in purchaseLeftList; the right item list is replaced by that
	 * group's items.
	 */
	protected void updateLeftListView(int index) {
		if (purchaseRightChildsList != null
				&& purchaseRightChildsList.size() > 0) {
			purchaseRightChildsList.clear();
		}

		purchaseRightChildsList.addAll(purchaseLeftList.get(index)
				.getList());

		if (leftAdapter == null) {
			// The index is passed only when the adapter is first created; later calls only notify
			// the adapter.
			leftAdapter = new FastPurchaseLeftListAdapter(this, purchaseLeftList,
					index, mItemListener);
			scrollListView.setAdapter(leftAdapter);
		} else {
			leftAdapter.notifyDataSetChanged();
		}
	}

	protected void initTitleData(int index) {
		if (purchaseAllList != null && purchaseAllList.size() > 0) {
			setTitleContents(R.drawable.back_btn, R.drawable.shop_buy_btn,
					purchaseAllList.get(index).name);
		}
		// The title background colour is set even when there are no categories to name the title.
		mTitleLayout.setBackgroundColor(mContext.getResources().getColor(
				R.color.purchase_theme_color));
	}

	private void initView() {
		leftScrollView = (ScrollView) findViewById(R.id.left_scrollView);
		scrollListView = (ListViewForScrollView) findViewById(R.id.friend_left_menu);
		headerGridView = (HeaderGridView) findViewById(R.id.head_GridView);
		// A cache colour hint of 0 and no divider keep the left list without its default
		// background and separators.
		scrollListView.setCacheColorHint(0);
		scrollListView.setDivider(null);

		headerGridView.setOnItemClickListener(this);

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// The keyboard is hidden for any click before the click is handled.
		hideKeyboard();
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.right_layout:
			Intent intent = new Intent();
			intent.setClass(mContext, PurchaseShopCarActivity.class);
			startActivity(intent);
			break;
		case R.id.center_layout: {
			// The menu opens only after a successful load, because categoryMenuArray is null until
			// then.
			if (categoryMenuArray != null && categoryMenuArray.length > 0) {
				this.showCategoryTagChange(categoryMenuArray);
			}
		}
			break;
		}

	}

	private void showCategoryTagChange(String[] names) {

		MMAlert.showAlert(mContext, null, categoryMenuArray, null,
				new MMAlert.OnAlertSelectId() {

					@Override
					public void onClick(int whichButton) {
						// The bound check drops indexes past the list; a valid pick changes only
						// the title, and the left and right lists stay on the current category.
						if (whichButton <= purchaseAllList.size() - 1) {
							PurchaseListEntity entity = purchaseAllList
									.get(whichButton);
							initTitleData(whichButton);
						}
					}

				});

	}

	@Override
	protected void onRefreshStateChanged(int state, PullToRefreshBase refreshBase) {
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		Intent intent = new Intent();
		// No extras are passed, so the detail screen does not learn which item was tapped.
		intent.setClass(mContext, PurchaseShopDetailOldActivity.class);
		startActivity(intent);

	}

	private void setTitleContents(int leftid, int rightid, String text) {
		// The title views are looked up and their click listeners registered again on every title
		// update; left_btn, right_layout and center_layout all route to onClick.
		mTitleLayout = (RelativeLayout) findViewById(R.id.title_layout);
		mLeftBtn = (ImageView) findViewById(R.id.left_icon);
		mLeftBtn.setVisibility(View.VISIBLE);
		findViewById(R.id.left_btn).setOnClickListener(this);
		findViewById(R.id.right_layout).setOnClickListener(this);
		mRightBtn = (ImageView) findViewById(R.id.right_btn);
		titileTextView = (TextView) findViewById(R.id.title);
		mArrowIcon = (ImageView) findViewById(R.id.arrow);
		mArrowIcon.setVisibility(View.VISIBLE);
		mCenterLayout = (LinearLayout) findViewById(R.id.center_layout);
		mCenterLayout.setOnClickListener(this);
		if (leftid != 0) {
			mLeftBtn.setImageResource(leftid);
		}

		// An id of 0 leaves that icon as it is, and the right button's visibility is then not
		// changed.
		if (rightid != 0) {
			mRightBtn.setImageResource(rightid);
			mRightBtn.setVisibility(View.VISIBLE);
		}

		if (text != "") {
			titileTextView.setText(text);
		}

	}
}
