/*
 * Shows a two-pane catalog screen: a left list of subcategories and a right grid of their child
 * entries, under a title bar that names the current top-level category and carries a cart badge.
 * setupViews wires the title bar and panes, then fetches the category tree for the stored user id.
 * The response fills purchaseAllList, then purchaseLeftList from its first entry, then
 * purchaseRightChildsList from that entry's first child. Tapping a left row refills the grid from
 * that row, and tapping a grid cell opens a detail screen. The cart count is fetched through
 * handler message 89, which is sent after the tree loads and whenever the refresh broadcast
 * arrives.
 */
package com.ixdelix.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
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
import com.ixdelix.entity.PurchaseCarCountEntity;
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

/**
 * 快速进货-消费者版首页
 */
public class PurchaseConsumerMainActivity extends BaseListActivity implements AdapterView.OnItemClickListener {

	/**
	 * Broadcast action whose receipt makes this screen fetch its cart count again.
	 */
	public static final String ACTION_REFRESH_PURCHASE_SHOP_CART_NUM = "com.lovelife.intent.action.ACTION_REFRESH_PURCHASE_SHOP_CART_NUM";

	protected RelativeLayout mTitleLayout;
	protected ImageView mLeftBtn;
	protected ImageView mRightBtn;
	protected ImageView mArrowIcon;
	protected LinearLayout mCenterLayout;
	private ScrollView leftScrollView;
	private ListViewForScrollView scrollListView;
	private HeaderGridView headerGridView;
	protected TextView titileTextView;

	protected TextView mRightTextBtn;
	protected TextView mLeftTextBtn;
	protected ImageView mNotifyIcon;
	protected TextView shopCartNumTv;
	/**
	 * Top-level category names in the same order as purchaseAllList, shown in the title popup;
	 * null until the first successful load.
	 */
	private String[] categoryMenuArray;

	private FastPurchaseLeftListAdapter leftAdapter;
	private FastPurchaseRightAdapter rightAdapter;

	/**
	 * The whole category tree as returned by the server; index 0 drives the panes after each load.
	 */
	private ArrayList<PurchaseListEntity> purchaseAllList = new ArrayList<PurchaseListEntity>();
	private PurchaseListEntity purchaseCurrentInfo = new PurchaseListEntity();
	/**
	 * Children of one top-level entry, shown in the left pane; the left adapter is given this same
	 * list object and is refreshed with notifyDataSetChanged after in-place edits.
	 */
	private ArrayList<PurchaseLeftListEntity> purchaseLeftList = new ArrayList<PurchaseLeftListEntity>();
	/**
	 * Children of the selected left row, shown in the grid; it is cleared and refilled in place so
	 * the right adapter can be refreshed with notifyDataSetChanged.
	 */
	private ArrayList<PurchaseRightListChildEntity> purchaseRightChildsList = new ArrayList<PurchaseRightListChildEntity>();

	private int selectPosition = 0;
	/**
	 * Length in milliseconds of the bounce animation played on the left pane when a row is tapped.
	 */
	private int duration = 1000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fast_consumer_purchase);
		// Registering here lets broadcasts be handled from creation onward.
		registerBrocast();
	}

	@Override
	public void setupViews() {
		super.setupViews();

		// setTitleContents looks up mTitleLayout, so it must run before the background colour is
		// set on the next line.
		setTitleContents(R.drawable.back_btn,R.drawable.white_shop_car, mContext.getResources().getString(R.string.fast_purchase_main_title));
		mTitleLayout.setBackgroundColor(mContext.getResources().getColor(R.color.purchase_theme_color));

		// initView binds the panes that the fetch callback fills, so it runs before the request.
		initView();
		getPurchaseDataList();

	}

	/**
	 * Pull-to-refresh state changes are ignored on this screen.
	 */
	@Override
	protected void onRefreshStateChanged(int refreshView, PullToRefreshBase refreshState) {
	}
	
	/**
	 * 注册广播接收消息，刷新界面
	 */
	private void registerBrocast(){
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_REFRESH_PURCHASE_SHOP_CART_NUM);
		mContext.registerReceiver(refreshBrocastReceiver, filter);
	}
	
	/**
	 * 获取快速进货分类数据列表
	 */
	private void getPurchaseDataList() {
		// With no stored user id the login screen opens instead and no request is sent;
		// getShopCartCount and onItemClick use the same check.
		String uid = Common.getUid(mContext);
		if (TextUtils.isEmpty(uid)) {
			Intent intent = new Intent();
			intent.setClass(mContext, LoginActivity.class);
			startActivity(intent);
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		showProgressDialog();
		getData(new CallBack<JSONObject>() {

			@Override
			public void onComplete(boolean isSuccess, JSONObject data) {
				hideProgressDialog();
				// On failure the progress dialog is hidden and the lists keep their previous
				// contents.
				if (!isSuccess) {
					return;
				}
				
				// All three lists are emptied before parsing, so a reload replaces the data
				// instead of appending to it.
				if (purchaseAllList != null && purchaseAllList.size() > 0) {
					purchaseAllList.clear();
				}
				if (purchaseLeftList != null && purchaseLeftList.size() > 0) {
					purchaseLeftList.clear();
				}
				if (purchaseRightChildsList != null && purchaseRightChildsList.size() > 0) {
					purchaseRightChildsList.clear();
				}

				// The "data" field is parsed as an array; a null result leaves every list empty.
				List<PurchaseListEntity> requestList = JSONArray.parseArray(data.getString("data"),
						PurchaseListEntity.class);
				if (requestList != null) {
					purchaseAllList.addAll(requestList);
				}
				// Only the first top-level entry fills the panes: with entries [A, B], the left
				// pane gets A's children and the grid gets the children of A's first child.
				if (purchaseAllList != null && purchaseAllList.size() > 0) {
					purchaseCurrentInfo = purchaseAllList.get(0);
					if (purchaseCurrentInfo != null && purchaseCurrentInfo.getList() != null) {
						purchaseLeftList.addAll(purchaseCurrentInfo.getList());
						if (purchaseLeftList != null && purchaseLeftList.size() > 0
								&& purchaseLeftList.get(0).getList() != null) {
							purchaseRightChildsList.addAll(purchaseLeftList.get(0).getList());
						}
					}
				}
				
				// The array is sized to the list, so an empty tree gives a zero-length array and a
				// title tap then opens no popup.
				categoryMenuArray = new String[purchaseAllList.size()];
				if (purchaseAllList.size() > 0) {
					for (int i = 0; i < purchaseAllList.size(); i++) {
						categoryMenuArray[i] = purchaseAllList.get(i).name;
					}
				}

				// Position 0 matches the entry used to fill the lists above; updateLeftListView
				// clears the grid list and refills it from left row 0.
				initTitleData(0);
				updateLeftListView(0);
				// The cart count is requested only after the tree has been shown.
				Common.sendMsg(mHandler, 89, null);
			}

			@Override
			public void onError(VolleyError error) {
				hideProgressDialog();
				// Network errors show the error message as a toast.
				new XZToast(mContext, error.errorMsg);
			}
		}, "https://www.purchase.example/index.php" + GlobalInterface.GET_PURCHASE_DATA_LIST, params);
	}
	
	/**
	 * 获取购物车商品数量
	 */
	private void getShopCartCount() {
		String uid = Common.getUid(mContext);
		if (TextUtils.isEmpty(uid)) {
			Intent intent = new Intent();
			intent.setClass(mContext, LoginActivity.class);
			startActivity(intent);
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		// Unlike the tree request, this runs without a progress dialog and its errors are dropped
		// silently.
		getData(new CallBack<JSONObject>() {

			@Override
			public void onError(VolleyError error) {
			}

			@Override
			public void onComplete(boolean isSuccess, JSONObject data) {
				if (!isSuccess) {
					return;
				}
				// A null parse result reaches initShopCarCount, which then hides the badge.
				PurchaseCarCountEntity carCountInfo = JSONObject.parseObject(data.getString("data"),
						PurchaseCarCountEntity.class);
				initShopCarCount(carCountInfo);
			}
		}, "https://www.purchase.example/index.php" + GlobalInterface.PURCHASE_GET_SHOP_CART, params);
	}
	
	/**
	 * 刷新购物车数量
	 * 
	 * @param cartEntity
	 */
	private void initShopCarCount(PurchaseCarCountEntity cartEntity) {
		// The badge shows cartcount exactly as sent, e.g. "3"; a null entity or an empty count
		// hides it.
		if (cartEntity != null) {
			if (!TextUtils.isEmpty(cartEntity.cartcount)) {
				shopCartNumTv.setVisibility(View.VISIBLE);
				shopCartNumTv.setText(cartEntity.cartcount);
			} else {
				shopCartNumTv.setVisibility(View.GONE);
			}
		} else {
			shopCartNumTv.setVisibility(View.GONE);
		}
	}

	/**
	 * 更新右侧点击左侧分类后，显示分类对应的子类。
	 */
	private void updateRightListView() {
		// The first call creates the adapter and attaches it to the grid; later calls only notify
		// it of changes.
		if (rightAdapter == null) {
			rightAdapter = new FastPurchaseRightAdapter(mContext, purchaseRightChildsList);
			headerGridView.setAdapter(rightAdapter);
		} else {
			rightAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 更新左侧分类列表
	 * @param currentPosition
	 */
	protected void updateLeftListView(int currentPosition) {
		// The grid list is rebuilt from the children of the left row at currentPosition, e.g.
		// tapping row 2 shows row 2's children.
		if (purchaseRightChildsList != null && purchaseRightChildsList.size() > 0) {
			purchaseRightChildsList.clear();
		}

		if (purchaseLeftList != null && purchaseLeftList.size() > 0) {
			purchaseRightChildsList.addAll(purchaseLeftList.get(currentPosition).getList());
		}
		updateRightListView();

		// currentPosition reaches the left adapter only when it is created; later calls just
		// notify it.
		if (leftAdapter == null) {
			leftAdapter = new FastPurchaseLeftListAdapter(this, purchaseLeftList, currentPosition, mItemListener);
			scrollListView.setAdapter(leftAdapter);
		} else {
			leftAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 更新顶部title标题栏
	 * @param currentPosition
	 */
	protected void initTitleData(int currentPosition) {
		// switchTitle falls back to the default title string when the entry's name is empty.
		if (purchaseAllList != null && purchaseAllList.size() > 0) {
			switchTitle(purchaseAllList.get(currentPosition).name);
		} else {
			titileTextView.setText(mContext.getResources().getText(R.string.fast_purchase_main_title));
		}
	}
	
	/**
	 * 初始化界面
	 */
	private void initView() {
		leftScrollView = (ScrollView) findViewById(R.id.left_scrollView);
		scrollListView = (ListViewForScrollView) findViewById(R.id.friend_left_menu);
		headerGridView = (HeaderGridView) findViewById(R.id.head_GridView);
		// A zero cache colour hint and no divider.
		scrollListView.setCacheColorHint(0);
		scrollListView.setDivider(null);
		headerGridView.setOnItemClickListener(this);
	}

	/**
	 * 点击事件监听处理
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		hideKeyboard();

		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.right_layout:
			Intent orderIntent = new Intent();
			orderIntent.setClass(mContext, PurchaseShopCarActivity.class);
			startActivity(orderIntent);
			break;
		case R.id.center_layout:
			// The popup opens only once a load has produced at least one category name.
			if (categoryMenuArray != null && categoryMenuArray.length > 0) {
				showCategoryTagChange(categoryMenuArray);
			}
			break;
		default:
			break;
		}

	}

	/**
	 * 显示弹出分类菜单列表
	 * @param menuItems
	 */
	private void showCategoryTagChange(String[] menuItems) {
		MMAlert.showAlert(mContext, null, categoryMenuArray, null, new MMAlert.OnAlertSelectId() {
			@Override
			public void onClick(int whichButton) {
				// An index past the last category is ignored; an index in range updates the title
				// text through initTitleData.
				if (whichButton <= purchaseAllList.size() - 1) {
					PurchaseListEntity info = purchaseAllList.get(whichButton);
					initTitleData(whichButton);
				}
			}
		});
	}

	/**
	 * 设置头部标题栏赋值
	 * @param leftIconRes
	 * @param rightIconRes
	 * @param titileText
	 */
	private void setTitleContents(int leftIconRes, int rightIconRes, String titileText) {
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
		shopCartNumTv = (TextView)findViewById(R.id.shop_car_num);

		// A zero resource id leaves the icon as the layout defines it.
		if (leftIconRes != 0) {
			mLeftBtn.setImageResource(leftIconRes);
		}

		// The right icon is made visible only when a resource is given.
		if (rightIconRes != 0) {
			mRightBtn.setImageResource(rightIconRes);
			mRightBtn.setVisibility(View.VISIBLE);
		}

		switchTitle(titileText);
	}

	/**
	 * 
	 * 设置当前标题列表
	 * @param titileText
	 * 
	 */
	private void switchTitle(String titileText) {
		// Empty or null text falls back to the default screen title.
		if (!TextUtils.isEmpty(titileText)) {
			titileTextView.setText(titileText);
		} else {
			titileTextView.setText(mContext.getResources().getText(R.string.fast_purchase_main_title));
		}
	}

	/**
	 * 左侧分类列表的点击监听
	 */
	ListViewItemListener mItemListener = new ListViewItemListener() {

		@Override
		public void onItemBtnLongClick(View v, final int position) {

		}

		@Override
		public void onItemBtnClick(View v, final int position) {
			selectPosition = position;
			// The scroll offset assumes equal row heights: with 60 px rows and position 3 the pane
			// scrolls to y = 180.
			leftScrollView.smoothScrollTo(0, v.getHeight() * position);

			// From-X and to-X are equal, so the pane only slides up from one row height below its
			// place, and the overshoot interpolator makes it bounce.
			TranslateAnimation animation = new TranslateAnimation(leftScrollView.getX(), leftScrollView.getX(),
					v.getHeight(), 0f);
			animation.setInterpolator(new OvershootInterpolator());
			animation.setDuration(duration);
			leftScrollView.startAnimation(animation);
			// The grid returns to the top so the new row's children start from the first item.
			headerGridView.smoothScrollToPosition(0);
			updateLeftListView(position);
		}
	};

	/**
	 * 广播刷新
	 */
	BroadcastReceiver refreshBrocastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The fetch is routed through the handler and starts from handleMessage instead of
			// inside the receiver.
			if(intent.getAction().equals(ACTION_REFRESH_PURCHASE_SHOP_CART_NUM)){
				Common.sendMsg(mHandler, 89, null);
			}
		}
	};

	/**
	 * 发送消息处理
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 89 is the only message this handler acts on.
			case 89:
				getShopCartCount();
				break;
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(TextUtils.isEmpty(Common.getUid(mContext))){
			Intent intent = new Intent();
			intent.setClass(mContext, LoginActivity.class);
			startActivity(intent);
			return;
		}
		
		// position indexes purchaseRightChildsList, and that child's id is passed to the detail
		// screen as the "shopId" extra.
		if (purchaseRightChildsList != null && purchaseRightChildsList.size() > 0) {
			Intent orderIntent = new Intent();
			orderIntent.putExtra("shopId", purchaseRightChildsList.get(position).id);
			orderIntent.setClass(mContext, PurchaseShopDetailOldActivity.class);
			startActivity(orderIntent);
		}
	}

}
