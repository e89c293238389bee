/*
 * Shows one shop's orders from the seller side, filtered by a row of status tabs along the top.
 * setupViews builds the tabs from item_name, where each label's index becomes its id and the
 * "action" sent with the list request. getMyTotalOrderList posts uid, action and shopid, then
 * fills allOrderList, which the adapter reads directly. Tab clicks, pull-to-refresh, the refresh
 * broadcast and a confirmed receipt all reload through that one method; load-more appends instead
 * of replacing. Row taps open the order detail unless the order is a QR order, and status buttons
 * route to comments, payment or a receipt confirmation.
 */
package com.ixdelix.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.ixdelix.LoginActivity;
import com.ixdelix.R;
import com.ixdelix.adapter.TotalOrderAdapter;
import com.ixdelix.adapter.TotalOrderHorizatalScrollViewAdapter;
import com.ixdelix.entity.AllOrderListEntity;
import com.ixdelix.entity.ShopDetailCategoryItem;
import com.ixdelix.global.Common;
import com.ixdelix.global.GlobalInterface;
import com.ixdelix.listener.AllOrderSatusDealListener;
import com.ixdelix.listener.ListViewItemListener;
import com.ixdelix.widget.DialogManager;
import com.ixdelix.widget.MyHorizontalScrollView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.cynora.framework.BaseListActivity;
import com.cynora.framework.api.CallBack;
import com.cynora.framework.view.XZToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MerchantOrderListActivity extends BaseListActivity implements AdapterView.OnItemClickListener {

	private ArrayList<AllOrderListEntity> allOrderList = new ArrayList<AllOrderListEntity>(); // 所有订单列表
	private TotalOrderAdapter totalOrderAdapter; // 订单列表适配器
	private MyHorizontalScrollView horizontalScrollView;
	private TotalOrderHorizatalScrollViewAdapter totalItemAdapter;
	/**
	 * Id of the selected tab, starting at "0" for the first tab; pull-to-refresh and the reload
	 * after confirming receipt reuse it so they keep the same filter.
	 */
	private String action = "0";
	/**
	 * Filled from the "shop_id" extra with 0 as the default; while it is 0, getMyTotalOrderList
	 * only shows a toast and sends no request.
	 */
	private int mShopId;
	private List<ShopDetailCategoryItem> mItemDatas = new ArrayList<ShopDetailCategoryItem>();
	/**
	 * A label's index becomes its tab id, e.g. index 2 (待发货) is sent to the server as action "2".
	 */
	private String[] item_name = new String[] {"全部", "待付款", "待发货", "待收货", "待评价", "换货", "退货/退款"};
	public static final String ACTION_REFRESH_ORDER_LIST = "com.lovelife.intent.action.refresh.order.list";
	/**
	 * Length in milliseconds of the overshoot slide played on the tab strip after a tab click.
	 */
	private int duration = 1000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_total_order);
		registerRefreshBrocast();
	}
	
	/**
	 * 注册刷新订单列表和关闭页面的广播
	 */
	private void registerRefreshBrocast() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_REFRESH_ORDER_LIST);
		filter.addAction("com.xizuelife.intent.action.ACTION_CLOSE_DELIVER_PAGE");
		// Both actions are handled by refreshBrocastReceiver, which is unregistered in onDestroy.
		mContext.registerReceiver(refreshBrocastReceiver, filter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (refreshBrocastReceiver != null){
			unregisterReceiver(refreshBrocastReceiver);
		}
	}

	BroadcastReceiver refreshBrocastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// A refresh scrolls the tabs back to the start, rebuilds them and reloads tab "0",
			// replacing the current list.
			if (ACTION_REFRESH_ORDER_LIST.equals(action)) {
				horizontalScrollView.scrollTo(0, 0);
				horizontalScrollView.initDatas(totalItemAdapter);
				getMyTotalOrderList("0",false);
			} else if (action.equals("com.xizuelife.intent.action.ACTION_CLOSE_DELIVER_PAGE")){
				finish();
			}
		}
	};
	

	@Override
	public void setupViews() {
		super.setupViews();
		setTitleContent(R.drawable.back_btn, 0, mContext.getResources().getString(R.string.my_total_order));
		mTitleLayout.setBackgroundColor(mContext.getResources().getColor(R.color.new_top_title_color));
		// Must be read before the first load below, because a shop id of 0 stops the request.
		mShopId = getIntent().getIntExtra("shop_id", 0);
		initTopItemData();
		initScrollViewView();
		getMyTotalOrderList(action, false);
		if (Build.VERSION.SDK_INT >= 9) {
			mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}
		
		mListView.setOnItemClickListener(this);
	}

	/**
	 * 初始化顶部头标题数据
	 */
	private void initTopItemData() {
		// Clearing first means a repeated call rebuilds the seven tabs instead of adding
		// duplicates.
		if (mItemDatas.size() > 0){
			mItemDatas.clear();
		}
			for (int i = 0; i < item_name.length; i++) {
				ShopDetailCategoryItem item = new ShopDetailCategoryItem();
				item.id = String.valueOf(i);
				item.name = String.valueOf(item_name[i]);
				mItemDatas.add(item);
			}
		totalItemAdapter = new TotalOrderHorizatalScrollViewAdapter(mContext, mItemDatas);
	}
	
	/**
	 * 初始化ScrollView区域
	 */
	private void initScrollViewView() {
		horizontalScrollView = (MyHorizontalScrollView) findViewById(R.id.shop_detail_scrollView);
		horizontalScrollView.setOnItemClickListener(onItemClickListener);
		horizontalScrollView.initDatas(totalItemAdapter);
	}
	
	/**
	 * 获取全部订单列表
	 */
	private void getMyTotalOrderList(String action, final boolean isLoadMore) {
		String uid = Common.getUid(mContext);
		checkIsLogin(uid);
		// checkIsLogin only opens the login screen; this return is what stops the request when no
		// uid is stored.
		if (TextUtils.isEmpty(uid)) return;
		if(mShopId == 0){
			new XZToast(mContext, "店铺不存在");
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", uid); // 用户UID 商家UID
		params.put("action", action); // 订单类型
		params.put("shopid", String.valueOf(mShopId)); // 店铺id
		showProgressDialog();
		// isLoadMore is passed to getListData as well as captured by the callback, which clears
		// allOrderList only on a fresh load so load-more pages are appended.
		getListData(isLoadMore, new CallBack<JSONObject>() {

			@Override
			public void onError(VolleyError error) {
				hideProgressDialog();
				new XZToast(mContext, error.errorMsg);
			}

			@Override
			public void onComplete(boolean isOk, JSONObject responseObj) {
				hideProgressDialog();
				if (!isOk) {
					return;
				}
				if (!isLoadMore) {
					if (allOrderList != null && allOrderList.size() > 0) {
						allOrderList.clear();
					}
				}
				
				String json_data = responseObj.getString("data");
				Log.e("json_data", json_data);
				// The "data" field is parsed as an array of AllOrderListEntity; a null result adds
				// nothing, but the list view is still refreshed.
				ArrayList<AllOrderListEntity> entitys = (ArrayList<AllOrderListEntity>) JSONArray
						.parseArray(json_data, AllOrderListEntity.class);
				if (entitys != null) {
					allOrderList.addAll(entitys);
				}
				updateListView();
			}

		}, "https://www.ixdelix.example/index.php" + GlobalInterface.ALL_ORDER_LIST, params);
	}

	/**
	 * 更新列表
	 */
	private void updateListView() {
		// The adapter is created once over allOrderList itself, so later loads only change that
		// list and call notifyDataSetChanged.
		if (totalOrderAdapter != null) {
			totalOrderAdapter.notifyDataSetChanged();
		} else {
			totalOrderAdapter = new TotalOrderAdapter(mContext, allOrderList,allOrderSatusDealListener, mListener,2);
			totalOrderAdapter.isSeller(1);
			mListView.setAdapter(totalOrderAdapter);
		}
	}

	/**
	 * 顶部分类点击监听器
	 */
	MyHorizontalScrollView.OnItemClickListener onItemClickListener = new MyHorizontalScrollView.OnItemClickListener() {

		@Override
		public void onClick(View view, int position) {
			LinearLayout bg_ll = (LinearLayout) view.findViewById(R.id.shop_bg_lv);
			TextView shop_item_name = (TextView) view.findViewById(R.id.item_name_tv);
			bg_ll.setBackgroundResource(R.drawable.artical_selected_bg);
			shop_item_name.setTextColor(Color.parseColor("#1e902b"));
			
			
			// Scrolls the strip by whole tab widths, so position 3 with 120px tabs scrolls to x =
			// 360.
			horizontalScrollView.scrollTo(view.getWidth()*position, 0);
			
			// 位移动画
			TranslateAnimation anim = new TranslateAnimation(view.getWidth(), 0, horizontalScrollView.getY(), horizontalScrollView.getY());
			anim.setInterpolator(new OvershootInterpolator());
			anim.setDuration(duration);
			horizontalScrollView.startAnimation(anim);
			
			ShopDetailCategoryItem categoryItem = mItemDatas.get(position);
			if (allOrderList != null && allOrderList.size() > 0){
				allOrderList.clear();
			}
			// Saved so later refreshes and load-more requests use this tab's filter.
			action = categoryItem.id;
			getMyTotalOrderList(categoryItem.id, false);
		}

	};
	
	/**
	 * 按钮事件监听
	 */
	ListViewItemListener mListener = new ListViewItemListener() {

		@Override
		public void onItemBtnLongClick(View view, int index) {

		}

		@Override
		public void onItemBtnClick(View view, int index) {
			if (view.getId() == R.id.see_order_detail){
				// QR orders open no detail page from this button, the same as for a row tap in
				// onItemClick.
				if (allOrderList.get(index).isQROrder == 1) return;
				String orderId = allOrderList.get(index).id;
				Intent intent = new Intent();
				intent.putExtra("orderId", orderId);
				intent.setClass(MerchantOrderListActivity.this.mContext, MerchantOrderDetailActivity.class);
				intent.putExtra("type", 2);
				MerchantOrderListActivity.this.mContext.startActivity(intent);
			}
		}
	};
	
	/**
	 * 操作订单事件监听
	 */
	AllOrderSatusDealListener allOrderSatusDealListener = new AllOrderSatusDealListener() {
		@Override
		public void dealStatus(int index, int satus, int isSeller, int status,
				View view) {
			String orderid = allOrderList.get(index).id;
			// satus picks the action: 3 and 7 open the comment list, 0 opens the payment screen
			// only when isSeller is 0, and 2 asks for a receipt confirmation; any other value does
			// nothing.
			switch (satus) {
			case 7:
			case 3:
			{
				Intent intent = new Intent();
				intent.putExtra("orderCode", orderid);
				intent.setClass(MerchantOrderListActivity.this.mContext, OrderCommentListActivity.class);
				MerchantOrderListActivity.this.mContext.startActivity(intent);
				break ;
			}
			case 0:
				if (isSeller == 0) {
					Intent intent = new Intent();
					intent.putExtra("orderCode", orderid);
					intent.setClass(MerchantOrderListActivity.this.mContext, PlaceOrderSuccessPayMethodActivity.class);
					MerchantOrderListActivity.this.startActivity(intent);
				}
				break ;
			case 2:
				showSelectDiaglog(view,"确认收货吗？","确定",orderid);
				break ;
			default :
				break ;
			}
		}
	};

	/**
	 * 显示dialog
	 * 
	 * @param view
	 */
	private void showSelectDiaglog(View view, String message, String button,
			final String orderId) {
		DialogManager.showSelectGiveFriendsAlertDialog(this, mContext, view,
				message, button, new DialogManager.selectGiveFriendsListener() {

					@Override
					public void selectFriend() {
						DialogManager.dismiss();
						// Only the confirm choice calls sureReceiveGoods, using the order id
						// captured when the dialog was shown.
						sureReceiveGoods(orderId);
					}

					@Override
					public void cancleSelect() {
						DialogManager.dismiss();
					}
				});
	}

	/**
	 * 确认收货
	 */
	private void sureReceiveGoods(final String orderId) {
		String uid = Common.getUid(mContext);
		checkIsLogin(uid);
		if (TextUtils.isEmpty(uid)) return;
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("id", orderId);
		showProgressDialog();
		getData(new CallBack<JSONObject>() {
			@Override
			public void onError(VolleyError error) {
				hideProgressDialog();
				new XZToast(mContext, error.errorMsg);
			}

			@Override
			public void onComplete(boolean isOk, JSONObject responseObj) {
				hideProgressDialog();
				if (!isOk) {
					return;
				}
				String json_data = responseObj.getString("data");
				Log.e("json_data", json_data);
				// After a successful confirmation, the list is cleared and reloaded for the
				// current tab so that the order shows its new state.
				if (allOrderList != null && allOrderList.size() > 0) {
					allOrderList.clear();
				}
				getMyTotalOrderList(action, false);
			}
		}, "https://www.ixdelix.example/index.php" + GlobalInterface.SURE_RECEIVE_GOODS, params);
	}

	@Override
	protected void onRefreshStateChanged(int flag, PullToRefreshBase refreshView) {
		// Flag 1 reloads the current tab from scratch, flag 2 loads more and appends, and other
		// flags are ignored.
		if (flag == 1){
			getMyTotalOrderList(action, false);
		} else if (flag == 2){
			getMyTotalOrderList(action, true);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		hideKeyboard();
		switch (v.getId()) {
		case R.id.leftlayout:
			// The back button sends this broadcast before closing the page.
			sendBroadcast(new Intent("com.xizuelife.intent.action.ACTION_REFRESH_USER_BANLANCE_GOLD_INFO"));
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 检测是否是登陆状态
	 */
	private void checkIsLogin(String uid) {
		if (TextUtils.isEmpty(uid)) {
			Intent intent = new Intent();
			intent.setClass(mContext, LoginActivity.class);
			startActivity(intent);
			return;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		int index = position - 1;// 列表位置减1得到订单下标
		// Row position 0 gives index -1, and positions past the data give indexes beyond the list;
		// both are ignored instead of being read from allOrderList.
		if (index < 0 || index >= allOrderList.size()){
			return;
		}
		if (allOrderList.get(index).isQROrder == 1) return;
		String orderId = allOrderList.get(index).id;
		Intent intent = new Intent();
		intent.putExtra("orderId", orderId);
		intent.setClass(this.mContext, MerchantOrderDetailActivity.class);
		intent.putExtra("type", 2);
		mContext.startActivity(intent);
	}
}
